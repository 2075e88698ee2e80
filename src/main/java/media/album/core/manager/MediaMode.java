package media.album.core.manager;

/**
 * Which source the X9 album shows: the drone's card (CAMERA) or the phone's media folder. The
 * album's presenters set it as the tabs change; the detail screens read it to pick their list.
 */
public class MediaMode {

    public enum Source {
        CAMERA, LOCAL_MEDIA_LIB
    }

    /**
     * One value for the whole process. The album starts on the phone's media.
     */
    public static Source currentSource = Source.LOCAL_MEDIA_LIB;

    public static boolean isCamera() {
        return currentSource == Source.CAMERA;
    }
}
