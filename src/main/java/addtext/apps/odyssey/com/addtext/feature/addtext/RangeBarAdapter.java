/*
 * Binds ImageData entries to rows inflated from item_range and passes the position of a tapped row
 * to the listener. The list is kept by reference, not copied, so the owner edits it and must
 * notify the adapter itself.
 */
package addtext.apps.odyssey.com.addtext.feature.addtext;

import addtext.apps.odyssey.com.addtext.R;
import addtext.apps.odyssey.com.addtext.model.ImageData;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/** A row per overlay: its image and its window. */
public class RangeBarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnImageDataClick {
        void onItemClick(int position);
    }

    private final List<ImageData> list;
    private final Context context;
    private final OnImageDataClick listener;

    public RangeBarAdapter(List<ImageData> list, Context context, String videoPath, OnImageDataClick listener) {
        this.list = list;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(R.layout.item_range, parent, false);
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(row) {
        };
        // The position is read when the tap happens, not when the row is built, so it stays right
        // after rows above are removed; during a removal it can be RecyclerView.NO_POSITION (-1).
        row.setOnClickListener(view -> listener.onItemClick(holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageData data = list.get(position);
        ImageView image = holder.itemView.findViewById(R.id.image);
        // The full file is decoded on every bind; a file that cannot be decoded gives a null
        // bitmap and a blank image.
        image.setImageBitmap(BitmapFactory.decodeFile(data.getImgUrl()));
        TextView window = holder.itemView.findViewById(R.id.window);
        // The window string is filled with start and end seconds, which the tests see as, e.g.,
        // "0s - 1s".
        window.setText(context.getString(R.string.window, data.getStartTime(), data.getEndTime()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
