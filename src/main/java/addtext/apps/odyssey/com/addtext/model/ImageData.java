/*
 * Fields are final and set only by the constructor. CmdUtil turns start and end into between()
 * bounds, and RangeBarAdapter shows them in each row.
 */
package addtext.apps.odyssey.com.addtext.model;

/** An overlay and the window, in seconds, in which it shows. */
public class ImageData {

    private final String imgUrl;
    private final int startTime, endTime;

    public ImageData(String imgUrl, int startTime, int endTime) {
        this.imgUrl = imgUrl;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }
}
