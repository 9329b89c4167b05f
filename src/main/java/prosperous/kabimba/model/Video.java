/*
 * Serializable holder for one video's standard and high URLs, image URL, title and description, so
 * a row can be put into an Intent or Bundle. Each field starts as an empty string, so a getter
 * returns "" rather than null unless a setter was given null.
 */
package prosperous.kabimba.model;

import java.io.Serializable;

/**
 * One row of the video list, as get_videos answers it.
 */
public class Video implements Serializable {
    private String standard_url = "";
    private String high_url = "";
    private String img_url = "";
    private String title = "";
    private String description = "";

    /**
     * The accessor names keep the snake_case of the fields they wrap.
     */
    public String getStandard_url() { return standard_url; }
    public void setStandard_url(String standard_url) { this.standard_url = standard_url; }

    public String getHigh_url() { return high_url; }
    public void setHigh_url(String high_url) { this.high_url = high_url; }

    public String getImg_url() { return img_url; }
    public void setImg_url(String img_url) { this.img_url = img_url; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
}
