package app.media.data;

import android.os.Handler;
import android.os.Looper;

import com.briritor.album.entity.MediaModel;
import com.briritor.kernel.base.AppContextHolder;
import com.briritor.kernel.utils.DateUtil;
import com.briritor.kernel.utils.PathUtils;
import com.briritor.x9.core.DroneAddress;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.media.listener.EditStateListener;
import media.album.core.callback.MediaChangeListener;
import media.album.core.listener.MediaCallback;
import media.album.core.manager.DefaultMediaCallback;
import media.album.core.manager.MediaMode;

/**
 * The album's media, shared by its grids and detail pages. It holds two lists, the remote one (the
 * X9 drone's card; the GH2 album's videos) and the local one (the phone's files; the GH2 album's
 * photos; the album library's folder). Each list is kept three ways: the grid rows (a head row,
 * then per day a date row and that day's media, newest first), the media alone in the same order,
 * and the day groups (key "yyyy.MM.dd", the date row first). Loads run on a worker thread and fill
 * the lists on the main thread, then tell the listeners.
 */
public class SelectionManager<T extends MediaModel> {

    /** Port of the drone's media server, which lists the card (/DCIM) and serves its files. */
    public static final int CARD_PORT = 8080;
    /**
     * fill splits the formatted date at its first space and keys the day groups on the part before
     * it, so the day must come first and hold no space.
     */
    private static final String DATE_PATTERN = "yyyy.MM.dd HH:mm:ss";
    /**
     * A single shared instance, raw-typed, reached only through getInstance.
     */
    private static SelectionManager instance;

    /** One of the two lists in its three forms, with its counts. */
    private class Slot {
        final CopyOnWriteArrayList<T> modelList = new CopyOnWriteArrayList<>();
        final CopyOnWriteArrayList<T> noHeadList = new CopyOnWriteArrayList<>();
        /**
         * A LinkedHashMap keeps the groups in insertion order, which is newest day first because
         * fill sorts before grouping.
         */
        final LinkedHashMap<String, CopyOnWriteArrayList<T>> stateMap = new LinkedHashMap<>();
        /**
         * The three counts cover media only, never the head or date rows; after fill, count equals
         * noHeadList's size.
         */
        int count;
        int photoCount;
        int videoCount;
        boolean headAdded;
        boolean loaded;

        void clear() {
            modelList.clear();
            noHeadList.clear();
            stateMap.clear();
            count = photoCount = videoCount = 0;
            headAdded = loaded = false;
        }
    }

    private final Slot local = new Slot();
    private final Slot remote = new Slot();
    /**
     * One worker thread: loads run one at a time in call order, and their results reach the main
     * thread in that same order, so the last load called decides what a list holds.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaCallback<T> mediaCallback = new DefaultMediaCallback<>();
    private MediaChangeListener changeListener;
    private EditStateListener editStateListener;

    /**
     * Synchronized, so two threads asking at once still end up sharing one instance.
     */
    public static synchronized SelectionManager getInstance() {
        if (instance == null) {
            instance = new SelectionManager<>();
        }
        return instance;
    }

    public CopyOnWriteArrayList<T> getLocalModelList() {
        return local.modelList;
    }

    public CopyOnWriteArrayList<T> getRemoteModelList() {
        return remote.modelList;
    }

    public CopyOnWriteArrayList<T> getLocalModelNoHeadList() {
        return local.noHeadList;
    }

    public CopyOnWriteArrayList<T> getRemoteModelNoHeadList() {
        return remote.noHeadList;
    }

    public LinkedHashMap<String, CopyOnWriteArrayList<T>> getLocalStateMap() {
        return local.stateMap;
    }

    public LinkedHashMap<String, CopyOnWriteArrayList<T>> getRemoteStateMap() {
        return remote.stateMap;
    }

    public int getLocalCount() {
        return local.count;
    }

    public void setLocalCount(int count) {
        local.count = count;
    }

    public int getRemoteCount() {
        return remote.count;
    }

    public void setRemoteCount(int count) {
        remote.count = count;
    }

    public int getLocalPhotoCount() {
        return local.photoCount;
    }

    public void setLocalPhotoCount(int count) {
        local.photoCount = count;
    }

    public int getLocalVideoCount() {
        return local.videoCount;
    }

    public void setLocalVideoCount(int count) {
        local.videoCount = count;
    }

    public int getRemotePhotoCount() {
        return remote.photoCount;
    }

    public void setRemotePhotoCount(int count) {
        remote.photoCount = count;
    }

    public int getRemoteVideoCount() {
        return remote.videoCount;
    }

    public void setRemoteVideoCount(int count) {
        remote.videoCount = count;
    }

    public void setLocalHeadAdded(boolean added) {
        local.headAdded = added;
    }

    public void setRemoteHeadAdded(boolean added) {
        remote.headAdded = added;
    }

    public boolean isLocalLoaded() {
        return local.loaded;
    }

    public boolean isCameraLoaded() {
        return remote.loaded;
    }

    public void resetLocal() {
        local.clear();
    }

    public void resetRemote() {
        remote.clear();
    }

    /** Unmarks every entry of both lists. */
    public void clearSelection() {
        for (T media : local.modelList) {
            media.setSelect(false);
        }
        for (T media : remote.modelList) {
            media.setSelect(false);
        }
    }

    public void setMediaCallback(MediaCallback<T> callback) {
        this.mediaCallback = callback;
    }

    public void setMediaChangeListener(MediaChangeListener listener) {
        this.changeListener = listener;
    }

    public void setEditStateListener(EditStateListener listener) {
        this.editStateListener = listener;
    }

    /** Lists the drone's card into the remote list; a card that can't be reached leaves it empty. */
    public void loadCameraMedia() {
        load(remote, true, DATE_PATTERN, new Finder<T>() {
            @Override
            public List<T> find() throws Exception {
                return listCard();
            }
        });
    }

    /** The phone's photos and videos under dir (thumbnails left out) into the local list. */
    public void loadLocalMedia(final String dir) {
        loadFiles(local, dir, PathUtils.getMediaDir(AppContextHolder.getContext(), 2), null, true, DATE_PATTERN);
    }

    /** The videos under dir, whose thumbnails are kept in thumbDir, into the remote list. */
    public void loadVideo(String dir, String thumbDir) {
        loadFiles(remote, dir, thumbDir, Boolean.TRUE, true, DATE_PATTERN);
    }

    /** The photos under dir (not those in thumbDir) into the local list. */
    public void loadPhoto(String dir, String thumbDir) {
        loadFiles(local, dir, thumbDir, Boolean.FALSE, true, DATE_PATTERN);
    }

    /**
     * The album library's media: the file or the folder at path (thumbnails left out), grouped by
     * day without a head row. The edit-state listener hears when it is done.
     */
    public void addMediaFile(String path) {
        // Set before the load is queued, so the source is already the library's when the listeners
        // hear the result.
        MediaMode.currentSource = MediaMode.Source.LOCAL_MEDIA_LIB;
        // This pattern has no time part, so the whole formatted string is the day key and each
        // date row shows the day alone.
        loadFiles(local, path, PathUtils.getMediaDir(AppContextHolder.getContext(), 2), null, false, "yyyy.MM.dd");
    }

    /** Drops the listeners, so that a closed screen hears nothing more. */
    public void release() {
        changeListener = null;
        editStateListener = null;
    }

    /** Empties both lists. */
    public void reset() {
        local.clear();
        remote.clear();
    }

    private interface Finder<T> {
        List<T> find() throws Exception;
    }

    private void loadFiles(Slot slot, final String path, final String thumbDir, final Boolean videos,
                           boolean withHead, final String pattern) {
        load(slot, withHead, pattern, new Finder<T>() {
            @Override
            public List<T> find() {
                List<T> found = new ArrayList<>();
                collect(new File(path), thumbDir == null ? null : new File(thumbDir), videos, found);
                return found;
            }
        });
    }

    /** Runs the finder on the worker thread; the lists change, and listeners hear, on the main one. */
    private void load(final Slot slot, final boolean withHead, final String pattern, final Finder<T> finder) {
        final boolean isRemote = slot == remote;
        loader.execute(new Runnable() {
            @Override
            public void run() {
                List<T> found;
                try {
                    // Any exception from the finder, such as an unreachable card, a timeout or an
                    // unparseable number, leaves the result null.
                    found = finder.find();
                } catch (Exception e) {
                    found = null;
                }
                final List<T> result = found;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result still fills the slot, with nothing, so a failed load
                        // empties the list it replaces. The listeners then get false as the second
                        // argument.
                        fill(slot, result == null ? new ArrayList<T>() : result, withHead, pattern);
                        if (changeListener != null) {
                            changeListener.onMediaChanged(isRemote, result != null);
                        }
                        // Only loads of the local list reach the edit-state listener.
                        if (editStateListener != null && !isRemote) {
                            editStateListener.onEditStateChanged(false, false);
                        }
                    }
                });
            }
        });
    }

    /** Media files under file (a file or a folder), leaving out skipDir; videos, photos or both (null). */
    private void collect(File file, File skipDir, Boolean videos, List<T> found) {
        if (file.isDirectory()) {
            // File.equals compares paths as written, so skipDir must be spelled the same way as
            // the paths met while walking down from the root.
            if (file.equals(skipDir)) {
                return;
            }
            File[] children = file.listFiles();
            // listFiles gives null for a folder it cannot read; such a folder counts as empty.
            for (File child : children == null ? new File[0] : children) {
                collect(child, skipDir, videos, found);
            }
            return;
        }
        // A fixed locale keeps the suffix match independent of the phone's language, and
        // lower-casing lets ".MP4" or ".JPG" match too.
        String name = file.getName().toLowerCase(Locale.US);
        boolean video = name.endsWith(".mp4");
        boolean photo = name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
        // A null filter takes both kinds; otherwise the Boolean is unboxed and compared with this
        // file's kind.
        if ((video || photo) && (videos == null || videos == video)) {
            T media = (T) new MediaModel();
            media.setName(file.getName());
            media.setFileLocalPath(file.getAbsolutePath());
            media.setFileSize(file.length());
            // lastModified gives milliseconds, or 0 when it cannot be read, and such files sort
            // last.
            media.setCreateDate(file.lastModified());
            found.add(media);
        }
    }

    /**
     * The card's list: one line a file, "name, size, thumbnail size, time taken (ms)" separated by
     * tabs. A file is fetched at /DCIM/name, its thumbnail at /THUMB/ under the thumbnail's name.
     */
    private List<T> listCard() throws Exception {
        String base = "http://" + DroneAddress.host + ":" + CARD_PORT;
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/DCIM").openConnection();
        // Timeouts in milliseconds: 3 s to connect, 5 s between reads. Running past either throws,
        // which the load treats as a failed listing.
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(5000);
        List<T> found = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split("\t");
                // Lines with fewer than four fields are skipped; fields after the fourth are
                // ignored.
                if (fields.length < 4) {
                    continue;
                }
                T media = (T) new MediaModel();
                media.setName(fields[0]);
                // A non-number in the size, thumbnail size or time field throws, and the whole
                // listing fails, not just that line.
                media.setFileSize(Long.parseLong(fields[1]));
                media.setThumSize(Long.parseLong(fields[2]));
                media.setCreateDate(Long.parseLong(fields[3]));
                media.setFileUrl(base + "/DCIM/" + fields[0]);
                // Only a lowercase ".mp4" is swapped, so "clip.mp4" gets "/THUMB/clip.jpg" while a
                // photo keeps its own name.
                media.setThumFileUrl(base + "/THUMB/" + fields[0].replace(".mp4", ".jpg"));
                found.add(media);
            }
        } finally {
            connection.disconnect();
        }
        return found;
    }

    /** Puts the media into the slot, newest first, a date row before each day's media. */
    private void fill(Slot slot, List<T> found, boolean withHead, String pattern) {
        // Cleared first, so the counts, the head flag and the groups start from zero on every
        // fill.
        slot.clear();
        Collections.sort(found, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                // Long.compare avoids overflow from subtracting times; b before a gives newest
                // first. The sort is stable, so equal times keep their listing order.
                return Long.compare(b.getCreateDate(), a.getCreateDate());
            }
        });
        for (T media : found) {
            media.setFormatDate(DateUtil.formatDate(media.getCreateDate(), pattern));
            if (mediaCallback != null) {
                mediaCallback.onMediaFound(media);
            }
            String day = media.getFormatDate().split(" ")[0];
            CopyOnWriteArrayList<T> group = slot.stateMap.get(day);
            if (group == null) {
                // Because of the sort, the date row takes the formatDate of its day's newest
                // media.
                T category = (T) new MediaModel();
                category.setCategory(true);
                category.setFormatDate(media.getFormatDate());
                group = new CopyOnWriteArrayList<>();
                group.add(category);
                slot.stateMap.put(day, group);
                slot.modelList.add(category);
            }
            group.add(media);
            slot.modelList.add(media);
            slot.noHeadList.add(media);
            slot.count++;
            if (media.isVideo()) {
                slot.videoCount++;
            } else {
                slot.photoCount++;
            }
        }
        // Worked example: three media over two days give one head row, two date rows and three
        // media, so 6 rows in modelList, 3 in noHeadList and 2 groups. An empty result gets no
        // head row.
        if (withHead && !found.isEmpty()) {
            T head = (T) new MediaModel();
            head.setHeadView(true);
            slot.modelList.add(0, head);
            slot.headAdded = true;
        }
        // Set even when the load failed and the list is empty.
        slot.loaded = true;
    }
}
