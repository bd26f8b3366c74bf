/*
 * Gson-mapped VOD video entry whose inner classes mirror the JSON sections for credits,
 * properties, still images, video assets, titles and parental control. Accessors turn raw fields
 * into display values: HTML summaries become plain text, "h:m:s" run times become minutes, rating
 * strings become integers and a cached parent state, and stream URLs get tokens filled in from
 * AppData. Whether the full movie or the preview plays depends on VODData's purchase record, and
 * image URLs are built from the ID rather than from the parsed still images. Tag and Credit also
 * serve as iVODHolder entries of their own types.
 */
package co.quarevio.hometv.vod;

import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.JustData;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.Utilities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VODVideoItem extends iVODHolder {

    @SerializedName("credits")
    private Credits credits;

	@SerializedName("id")
	private int id;

    @SerializedName("properties")
    private Properties properties;

	@SerializedName("still_images")
	private Images images;
	
	// Movie, preview and barker assets of this video item
	@SerializedName("video_assets")
	private VideoAssets videoAssets;

	@SerializedName("title")
	private Title title;

    @SerializedName("parental_control")
    private ParentalControl parentalControl;

    @SerializedName("user_rating")
    private String userRating;

	@SerializedName("url")
	private String url;

    /**
     * Not annotated, so never taken from JSON; it caches the state derived from the rating once
     * getParentState first computes it.
     */
    private ParentState parentState = ParentState.UNKOWN;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        // Returns the long title only; the brief and medium titles are not used.
        return title.getTitle();
    }

    public String getSummary() {
        // Html.fromHtml removes tags and decodes entities, e.g. "<p>A &amp; B</p>" becomes "A & B"
        // once the trailing line breaks are trimmed.
        return Html.fromHtml(title.getSummary()).toString().trim();
    }

    public String getImageUrl() {
        return AppData.getVodImagesBaseUrl() + "/video_id/" + getId() + "/format/thumbnail";
	}

    /**
     * SINGLE_NARROW asks for the cover format, PAGER for the poster, and every other listing type
     * for the thumbnail, as the one-argument overload does.
     */
    public String getImageUrl(VODListing.Type listingType) {
        String url;
        switch (listingType) {
            case SINGLE_NARROW:
                url = AppData.getVodImagesBaseUrl() + "/video_id/" + getId() + "/format/cover";
                break;
            case PAGER:
                url = AppData.getVodImagesBaseUrl() + "/video_id/" + getId() + "/format/poster";
                break;
            default:
                url = AppData.getVodImagesBaseUrl() + "/video_id/" + getId() + "/format/thumbnail";
                break;
        }

        return url;
    }

    public Properties getProperties() {
        // Returns a new empty Properties when the section is missing, without storing it, so each
        // such call gives a fresh object with all-null fields.
        return properties == null ? new Properties() : properties;
    }

    public Credits getCredits() {
        return credits;
    }

    public ParentalControl getParentalControl() {
        return parentalControl;
    }

    public int getRating() { return getParentalControl().getRatingInt(); }

    public ParentState getParentState() {

        ParentState state;

        // With the PIN entered every item is visible, and the cache is neither read nor written,
        // so once the PIN flag clears the rating-based state applies again.
        if (JustData.pinEntered) {

            state = ParentState.VISIBLE;
        } else {

            if (parentState != ParentState.UNKOWN) {

                state = parentState;
            } else {

                // Computed once from the parental rating and cached; later calls return the cached
                // value without rereading the rating.
                parentState = Utilities.getStateForRatingInt(getRating());
                state = parentState;
            }
        }

        return state;
    }

    public void setUserRating(float userRating) {
        // Stored as text, e.g. 3.5f becomes "3.5", the same string form the JSON field holds.
        this.userRating = "" + userRating;
    }

    public int getUserRating() {

        try {

            Log.d("USER_RATING", userRating + " " + Math.min(Double.parseDouble(userRating) * 2, 10));
            // The stored value is doubled onto a 0 to 10 scale, capped at 10 and truncated: "3.5"
            // gives 7, "4.7" gives 9, "6" gives 10, and null or non-numeric text gives 0.
            return (int) Math.min(Double.parseDouble(userRating) * 2, 10);
        } catch (Exception e) {

            return 0;
        }
    }

	public String getVideoUrl() {
        VideoAsset asset;

        // Purchased items play their first movie asset and others their first preview; null is
        // returned when the chosen list is missing or empty.
        if (VODData.isVODPurchased(getId())) {
            asset = videoAssets.getMovie();
        } else {
            asset = videoAssets.getPreview();
        }

        return asset != null ? asset.getUrl() : null;
	}

    public String getPreviewUrl() {
        VideoAsset asset = videoAssets.getPreview();

        return asset != null ? asset.getUrl() : null;
    }

    public String getMovieUrl() {

        VideoAsset asset = videoAssets.getMovie();

        return asset != null ? asset.getUrl() : null;
    }

    @Override
	public String getName() {
		return getTitle();
	}

	@Override
	public VODType getType() {
		return VODType.VIDEO;
	}

	@Override
	public String getUrl() {
		return url;
	}
	
	public class VideoAssets implements Serializable {

		@SerializedName("movie")
		private ArrayList<VideoAsset> movie;

		@SerializedName("preview")
		private ArrayList<VideoAsset> preview;

		@SerializedName("barker")
		private ArrayList<VideoAsset> barker;

        /**
         * Each getter returns the first asset of its list, or null when the list is absent or
         * empty.
         */
        public VideoAsset getMovie() {
            return movie != null && movie.size() > 0 ? movie.get(0) : null;
        }

        public VideoAsset getPreview() {
            return preview != null && preview.size() > 0 ? preview.get(0) : null;
        }

        public VideoAsset getBarker() {
            return barker != null && barker.size() > 0 ? barker.get(0) : null;
        }
	}
	
	public class VideoAsset implements Serializable {

        @SerializedName("url")
		private String url;

		@SerializedName("name")
        private String duration;

		@SerializedName("closed_captioning")
        private boolean closedCaptioning;

		public VideoAsset() {

		}

		public String getUrl() {

            String result;

            try {

                // {TOKEN} is always replaced with the streaming token and {DM} only when a
                // delivery method is set; if a replacement throws, for example because url or the
                // token is null, the raw url is returned with its placeholders intact.
                result = url.replace("{TOKEN}", AppData.streamingToken);

                if(result.contains("{DM}") && AppData.deliveryMethod != null) {

                    result = result.replace("{DM}", AppData.deliveryMethod);
                }
            } catch (Exception e) {

                result = url;
            }

            return result;
		}

        public String getDuration() {
            return duration;
        }

        public boolean isClosedCaptioning() {
            return closedCaptioning;
        }
	}

	public class Images implements Serializable {

        @SerializedName("box-cover")
		private Image boxCover;

        @SerializedName("poster")
		private Image poster;

        @SerializedName("thumbnail")
        private Image thumbnail;

        public String getBoxCover() {
            return boxCover.getUrl();
        }

        public String getPoster() {
            return poster.getUrl();
        }

        public String getThumbnail() {
            return thumbnail.getUrl();
        }
	}
	
	public class Image {

        @SerializedName("url")
        private String url = "";

        public String getUrl() {
            return url;
		}
	}

	public class Title implements Serializable {

        @SerializedName("title_brief")
        private String titleBrief;

        @SerializedName("title_medium")
        private String titleMedium;

        @SerializedName("title_long")
		private String titleLong;

        @SerializedName("summary_short")
        private String summaryShort;

        @SerializedName("summary_medium")
        private String summaryMedium;

        @SerializedName("summary_long")
		private String summaryLong;

        public String getTitle() {

            return titleLong;
        }

        public String getSummary() {

            // Picks the first non-empty of the long, medium and short summaries, falling back to
            // "" so getSummary always hands Html.fromHtml a string.
            if (summaryLong != null && !TextUtils.isEmpty(summaryLong)) {
                return summaryLong;
            } else if (summaryMedium != null && !TextUtils.isEmpty(summaryMedium)) {
                return summaryMedium;
            } else if (summaryShort != null && !TextUtils.isEmpty(summaryShort)) {
                return summaryShort;
            }

            return "";
        }
	}

    public class ParentalControl implements Serializable {

        @SerializedName("system")
        private String system;

        @SerializedName("rating")
        private String rating;

        private int ratingInt = -1;

        public ParentalControl() {
        }

        public String getSystem() {
            return system;
        }

        public String getRating() {
            // Falls back to the system name when no rating is present.
            return rating != null ? rating : getSystem();
        }

        public int getRatingInt() {

            try {
                if (ratingInt > 0) { // Gson skips the -1 initialiser of this inner class: 0 = not parsed
                    return ratingInt;
                } else if (rating != null) {

                     // Drops the last character and parses the rest, e.g. "16+" gives 16, while
                     // text like "PG" fails to parse and gives 0; only positive results are served
                     // from the cache, so a parsed 0 is reparsed on each call.
                     ratingInt = Integer.parseInt(rating.substring(0, rating.length() - 1));

                    return ratingInt;
                }
            } catch ( Exception e) {

                return 0;
            }

            return 0;
        }
    }

    public class Properties implements Serializable {

        @SerializedName("show_type")
        private String showType;

        @SerializedName("genres")
        private ArrayList<Tag> genres;

        @SerializedName("display_run_time")
        private String displayRunTime;

        @SerializedName("year")
        private String year;

        @SerializedName("tags")
        private ArrayList<Tag> tags;

        @SerializedName("country_of_origin")
        private String countryOfOrigin;

        public Properties() {
        }

        public String getShowType() {
            return showType;
        }

        public ArrayList<Tag> getGenres() {
            return genres;
        }

        public String getDisplayRunTime() {

            // A null run time stays null, and text not of the form h:m:s is returned unchanged.
            if (displayRunTime == null) {
                return null;
            }

            Pattern pattern = Pattern.compile("(\\d+):(\\d+):(\\d+)");
            Matcher matcher = pattern.matcher(displayRunTime);

            if (matcher.matches()) {

                int hrs =  Integer.parseInt(matcher.group(1));
                int min = Integer.parseInt(matcher.group(2));
                int sec = Integer.parseInt(matcher.group(3));

                // Seconds are dropped and hours folded into minutes, e.g. "1:45:30" becomes
                // "105min".
                min += hrs * 60;

                return min + "min";

            } else {

                return displayRunTime;
            }
        }

        public String getYear() {
            return year;
        }

        public String getCountryOfOrigin() {
            return countryOfOrigin;
        }

        public ArrayList<Tag> getTags() {
            return tags;
        }
    }

    public class Tag extends iVODHolder {

        @SerializedName("name")
        private String name;

        @SerializedName("id")
        private int id;

        @SerializedName("url")
        private String url;

        @Override
        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public VODType getType() {
            // Marks a tag entry as a genre.
            return VODType.GENRE;
        }
    }

    public class Credits implements Serializable {

        private ArrayList<Credit> credits;

        @SerializedName("actors")
        private ArrayList<Credit> actors;

        @SerializedName("writers")
        private ArrayList<Credit> writers;

        @SerializedName("directors")
        private ArrayList<Credit> directors;

        @SerializedName("producers")
        private ArrayList<Credit> producers;

        @SerializedName("recording_artists")
        private ArrayList<Credit> recording_artists;

        @SerializedName("studio_display")
        private ArrayList<Credit> studio_display;

        public Credits() {
        }

        public ArrayList<Credit> getCredits() {

            if (credits == null) {
                credits = new ArrayList<Credit>();
            } else {
                return credits;
            }

            return  credits;
        }

        public ArrayList<Credit> getActors() {
            // Each role getter returns its own list only when it has entries; otherwise it returns
            // the shared empty list from getCredits.
            return actors != null && actors.size() > 0 ? actors : getCredits();
        }

        public ArrayList<Credit> getWriters() {
            return writers != null && writers.size() > 0 ? writers : getCredits();
        }

        public ArrayList<Credit> getDirectors() {
            return directors != null && directors.size() > 0 ? directors : getCredits();
        }

        public ArrayList<Credit> getProducers() {
            return producers != null && producers.size() > 0 ? producers : getCredits();
        }

        public ArrayList<Credit> getRecordingArtists() {
            return recording_artists != null && recording_artists.size() > 0 ? recording_artists : getCredits();
        }

        public ArrayList<Credit> getStudioDisplay() {
            return studio_display != null && studio_display.size() > 0 ? studio_display : getCredits();
        }
    }

    public class Credit extends iVODHolder {

        @SerializedName("name")
        private String name;

        @SerializedName("id")
        private int id;

        @SerializedName("url")
        private String url;

        /**
         * Builds a credit by hand; its url stays null.
         */
        public Credit(String name, int id) {
            this.name = name;
            this.id = id;
        }

        @Override
        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public VODType getType() {
            return VODType.CREDIT;
        }

    }

}
