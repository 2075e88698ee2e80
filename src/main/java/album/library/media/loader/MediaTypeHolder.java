package album.library.media.loader;

/**
 * Which page of the GH2 album is shown, the videos or the photos.
 */
public class MediaTypeHolder {

    public enum MediaType {
        VIDEO, PHOTO
    }

    /**
     * Static, so every screen reads the same choice; the album starts on the videos.
     */
    public static MediaType mediaType = MediaType.VIDEO;

    public static boolean isVideo() {
        return mediaType == MediaType.VIDEO;
    }
}
