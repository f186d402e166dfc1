/*
 * Persists the app configuration, hot search words, search history, favorites, play history and
 * last played album in the default MMKV store, each as one Gson JSON string under its own key.
 * Callers reach it through a lazily created shared instance. The favorite and play-history helpers
 * read the whole stored list, change it in memory and write it back, so each add or remove is one
 * read followed by one full save.
 */
package app.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.bean.AppConfigBean;
import com.cydarex.qkmovie.bean.SearchHistoryModel;
import com.cydarex.qkmovie.bean.UserHistoryModel;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LocalCache {

    private static final String APP_CONFIG_KEY = "appConfig";

    private static final String APP_SEARCH_HOT_KEY = "AppSearchHot";

    private static final String USER_SEARCH_HISTORY_KEY = "userSearchHistory";

    private static final String USER_FAVORITE_KEY = "userFavorite";

    private static final String USER_PLAY_HISTORY_KEY = "userPlayHistory";

    private static final String USER_LOGIN_INFO_KEY = "userLoginInfo";

    private static final String USER_LAST_PLAY_RECORD_KEY = "userLastPlayRecord";


    public MMKV getMmkv() {
        return mmkv;
    }

    /**
     * Set once in the constructor; every key of this class lives in this one default store.
     */
    private MMKV mmkv;


    /**
     * MMKV has to be initialized before its default store is opened, so the first getInstance call
     * must come after that setup.
     */
    public LocalCache() {
        mmkv = MMKV.defaultMMKV();
    }

    /**
     * Volatile, so a thread that sees the field as non-null also sees the finished instance, which
     * the double-checked locking in getInstance relies on.
     */
    private static volatile LocalCache instance;

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both saw null from each creating one.
     */
    public static LocalCache getInstance() {
        if (instance == null) {
            synchronized (LocalCache.class) {
                if (instance == null) {
                    instance = new LocalCache();
                }
            }
        }
        return instance;
    }

    /**
     * 保存或更新 App 配置信息。
     *
     * @param appConfigBean 包含应用程序配置的对象，可能为空。
     * @return boolean 返回值指示保存操作是否成功。
     */
    public boolean saveAppConfig(@Nullable AppConfigBean appConfigBean) {
        // 如果 appConfigBean 为空，则清除当前配置。
        if (appConfigBean == null) {
            // A null config is written as an empty string rather than removed, so a later
            // getAppConfig finds a stored value and its null check does not apply.
            return getMmkv().encode(APP_CONFIG_KEY, "");
        }
        // 使用 Gson 将对象转换为 JSON 字符串。
        String jsonString = GsonUtils.toJson(appConfigBean);
        // 将转换后的 JSON 字符串保存到 MMKV 中。
        return getMmkv().encode(APP_CONFIG_KEY, jsonString);
    }

    /**
     * 保存或更新应用程序的热门搜索词列表
     *
     * @param value 热门搜索词列表
     * @return 返回是否成功保存搜索词列表的结果
     */
    public Boolean saveSearchHotWords(List<String> value) {
        // 将搜索词列表转换为JSON字符串，以便存储
        String words = GsonUtils.toJson(value);
        // 将搜索词列表的JSON字符串保存到存储中
        return getMmkv().encode(APP_SEARCH_HOT_KEY, words);
    }


    /**
     * 保存或更新收藏列表
     *
     * @param value 收藏列表，为null时清空收藏
     * @return 操作是否成功
     */
    public boolean saveFavorites(UserHistoryModel value) {
        // 如果value为null，表示清空收藏
        if (value == null) {
            // Clearing this way keeps the key present, unlike clearFavorites, which removes it;
            // getFavorites then hands the empty string to Gson instead of returning null early.
            return getMmkv().encode(USER_FAVORITE_KEY, "");
        }
        // 将收藏列表转换为JSON字符串
        String valueString = GsonUtils.toJson(value);
        // 将JSON字符串保存到存储中，并返回操作结果
        return getMmkv().encode(USER_FAVORITE_KEY, valueString);
    }

    /**
     * 保存播放历史记录
     * 该方法将给定的播放记录对象转换为JSON字符串，并将其保存到本地存储中
     * 如果传入的对象为空，则会清空本地存储中的播放历史记录
     *
     * @param value 播放记录对象，包含需要保存的播放历史信息
     * @return 保存操作的结果，表示是否成功保存播放记录
     */
    public boolean savePlayHistory(UserHistoryModel value) {
        // 如果传入的对象为空，则清空本地存储中的播放历史记录
        if (value == null) {
            // Same convention as saveFavorites: the key stays and holds an empty string, whereas
            // clearPlayHistory removes it.
            return getMmkv().encode(USER_PLAY_HISTORY_KEY, "");
        }
        // 将播放记录对象转换为JSON字符串
        String valueString = GsonUtils.toJson(value);
        // 将JSON字符串保存到本地存储中，并返回保存结果
        return getMmkv().encode(USER_PLAY_HISTORY_KEY, valueString);
    }


    /**
     * 保存搜索记录
     *
     * @param value 搜索历史记录模型，如果为null则清空所有搜索记录
     * @return 返回是否成功保存搜索记录的布尔值
     */
    public boolean saveSearchHistory(@Nullable SearchHistoryModel value) {
        // getSearchHistory treats this empty string like a missing key and returns null.
        if (value == null) {
            // 如果传入的搜索记录模型为null，则编码为空字符串并清空搜索历史
            return getMmkv().encode(USER_SEARCH_HISTORY_KEY, "");
        }
        // 将搜索记录模型转换为JSON字符串，以便存储
        String valueString = GsonUtils.toJson(value);
        // 编码并保存搜索记录的JSON字符串
        return getMmkv().encode(USER_SEARCH_HISTORY_KEY, valueString);
    }


    public boolean saveLastPlayRecord(@NonNull AlbumModel value) {
        String valueString = GsonUtils.toJson(value);
        return getMmkv().encode(USER_LAST_PLAY_RECORD_KEY, valueString);
    }


    /**
     * 从存储中获取应用程序配置。
     *
     * @param defaultValue 未找到配置时使用的默认值，可能为null。
     * @return 返回应用程序配置模型 AppConfigBean，如果没有存储的配置则返回null。
     */
    public AppConfigBean getAppConfig(@Nullable String defaultValue) {
        // 从MMKV中解码应用程序配置字符串
        String valueString = getMmkv().decodeString(APP_CONFIG_KEY, defaultValue);
        // 如果没有找到配置字符串，则返回null
        if (valueString == null) {
            // decodeString returns defaultValue when the key is absent, so null comes back only
            // when nothing is stored and null was passed; a non-null default is parsed as
            // AppConfigBean JSON.
            return null;
        }
        // 使用Gson工具类将字符串转换为AppConfigBean对象
        return GsonUtils.fromJson(valueString, AppConfigBean.class);
    }

    /**
     * 从存储中获取搜索热词列表
     *
     * @param defaultValue 热词列表的默认值
     * @return 返回热词列表，如果没有存储的热词，则返回null
     */
    public List<String> getSearchHotWords(@Nullable String defaultValue) {
        // 从存储中解码搜索热词的JSON字符串
        String valueString = getMmkv().decodeString(APP_SEARCH_HOT_KEY, defaultValue);
        // 如果没有存储的搜索热词，则返回null
        if (valueString == null || valueString.isEmpty()) {
            // A missing key with no default and a stored empty string both end here, so callers
            // cannot tell them apart.
            return null;
        }
        // 使用Gson将JSON字符串转换为List<String>类型的对象
        return GsonUtils.fromJson(valueString, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    /**
     * 获取收藏列表
     *
     * @return 返回从缓存中获取的收藏列表，如果没有则返回null
     */
    public UserHistoryModel getFavorites() {
        // 从缓存中解码收藏列表的JSON字符串
        String valueString = getMmkv().decodeString(USER_FAVORITE_KEY);
        // 如果没有存储的收藏列表，则返回null
        if (valueString == null) {
            // Without a default, decodeString yields null only for an absent key, for example
            // after clearFavorites.
            return null;
        }
        // 使用Gson库将JSON字符串转换为UserHistoryModel对象
        return GsonUtils.fromJson(valueString, UserHistoryModel.class);
    }

    /**
     * Reads the album saved by saveLastPlayRecord and returns null when that key was never
     * written.
     */
    public AlbumModel getLastPlayRecord() {
        String valueString = getMmkv().decodeString(USER_LAST_PLAY_RECORD_KEY);
        if (valueString != null) {
            return GsonUtils.fromJson(valueString, AlbumModel.class);
        }
        return null;
    }

    /**
     * 从缓存中获取播放记录模型。
     *
     * @return 返回播放记录模型，如果未找到则返回null。
     */
    public UserHistoryModel getPlayHistory() {
        // 从缓存中解码播放记录的JSON字符串
        String valueString = getMmkv().decodeString(USER_PLAY_HISTORY_KEY);
        // 如果没有存储的播放记录，则返回null
        if (valueString == null) {
            return null;
        }
        // 将JSON字符串转换为UserHistoryModel对象并返回
        return GsonUtils.fromJson(valueString, UserHistoryModel.class);
    }

    /**
     * 根据专辑ID查找播放历史记录中的专辑信息
     *
     * @param albumId 专辑ID，用于查找对应的专辑信息
     * @return 返回找到的专辑信息模型，如果未找到则返回null
     */
    public AlbumModel findPlayHistoryByAlbumId(String albumId) {
        // 从存储中获取播放历史记录模型
        UserHistoryModel models = getPlayHistory();
        // 检查播放历史记录模型是否为空，或者是否有专辑记录
        if (models != null && models.getHistoryList().size() > 0) {
            // 遍历播放历史记录，查找专辑ID匹配的专辑信息
            for (int i = 0; i < models.getHistoryList().size(); i++) {
                // equals is called on each stored album id, so stored entries must carry one; the
                // first match in list order is returned, and addPlayHistory keeps that order with
                // the most recent album first.
                if (models.getHistoryList().get(i).getAlbumId().equals(albumId)) {
                    return models.getHistoryList().get(i);
                }
            }
        }
        // 如果没有找到对应的专辑信息，返回null
        return null;
    }


    /**
     * defaultValue is what is read when nothing is stored. It must be null, empty or
     * SearchHistoryModel JSON.
     */
    public SearchHistoryModel getSearchHistory(@Nullable String defaultValue) {
        // The default stands in only for a missing key; the empty-string check below also covers a
        // history cleared through saveSearchHistory(null).
        String valueString = getMmkv().decodeString(USER_SEARCH_HISTORY_KEY, defaultValue);
        if (valueString == null || valueString.isEmpty()) {
            return null;
        }
        return GsonUtils.fromJson(valueString, SearchHistoryModel.class);
    }


    /**
     * Objects.equals compares the ids without dereferencing them, so a null albumId matches a
     * stored entry whose id is null; a missing favorites record or no match gives null.
     */
    public AlbumModel findFavoriteByAlbumId(String albumId) {
        UserHistoryModel models = getFavorites();
        if (models != null) {
            for (AlbumModel model : models.getHistoryList()) {
                if (Objects.equals(model.getAlbumId(), albumId)) {
                    return model;
                }
            }
        }
        return null;
    }

    /**
     * Moves the album to the front of the favorites after dropping stored entries with the same
     * album id. Example: with [A, B, C] stored, adding B gives [A, C] and then [B, A, C]. The
     * method always returns true and does not pass on the save result.
     */
    public boolean addFavorite(AlbumModel albumModel) {
        UserHistoryModel record = getFavorites();
        if (record == null) {
            record = new UserHistoryModel();
        }

        List<AlbumModel> models = record.getHistoryList();
        // A record whose list was never set gets a fresh list holding just this album.
        if (models == null) {
            models = new ArrayList<>();
            models.add(0, albumModel);
            record.setHistoryList(models);
            saveFavorites(record);
            return true;
        } else {
            for (int i = 0; i < models.size(); i++) {
                // Matching calls equals on the stored id, so each stored entry needs a non-null
                // album id here.
                if (models.get(i).getAlbumId().equals(albumModel.getAlbumId())) {
                    models.remove(i);
                }
            }
            models.add(0, albumModel);
            record.setHistoryList(models);
            saveFavorites(record);
            return true;
        }
    }

    /**
     * Same move-to-front update as addFavorite, applied to the play history, so the newest played
     * album comes first; the list has no size limit and the method always returns true.
     */
    public boolean addPlayHistory(AlbumModel albumModel) {
        UserHistoryModel record = getPlayHistory();
        if (record == null) {
            record = new UserHistoryModel();
        }
        List<AlbumModel> models = record.getHistoryList();
        if (models == null) {
            models = new ArrayList<>();
            models.add(0, albumModel);
            record.setHistoryList(models);
            savePlayHistory(record);
            return true;
        } else {
            for (int i = 0; i < models.size(); i++) {
                if (models.get(i).getAlbumId().equals(albumModel.getAlbumId())) {
                    models.remove(i);
                }
            }
            models.add(0, albumModel);
            record.setHistoryList(models);
            savePlayHistory(record);
            return true;
        }

    }


    /**
     * 清空收藏
     */
    public void clearFavorites() {
        // 移除存储中的收藏列表
        getMmkv().remove(USER_FAVORITE_KEY);
    }

    /**
     * 清空播放历史记录
     */
    public void clearPlayHistory() {
        // 移除存储中的播放历史记录
        getMmkv().remove(USER_PLAY_HISTORY_KEY);
    }

    /**
     * 从收藏列表中移除指定专辑ID的记录。
     * 此方法获取当前的收藏列表，遍历并移除匹配的专辑，然后将更新后的收藏列表保存回存储中。
     *
     * @param favoriteId 要从收藏列表中移除的专辑ID。
     * @return boolean 收藏列表存在时返回true，否则返回false。
     */
    public boolean removeFavorite(String favoriteId) {
        // 获取当前的用户收藏列表。
        UserHistoryModel record = getFavorites();
        // 收藏列表存在时，遍历并检查需要移除的专辑ID。
        if (record != null) {
            // Once a record exists its list is taken to be non-null, since size() is called on it
            // directly.
            for (int i = 0; i < record.getHistoryList().size(); i++) {
                if (record.getHistoryList().get(i).getAlbumId().equals(favoriteId)) {
                    // 如果找到匹配的专辑ID，则从列表中移除。
                    record.getHistoryList().remove(i);
                }
            }
            // 将更新后的收藏列表保存回存储中。
            saveFavorites(record);
            // true only means a favorites record was found; the record is saved back and true is
            // returned even when no entry matched.
            return true;
        }
        // 如果没有收藏列表，则无需进一步操作。
        return false;
    }

    /**
     * 从播放历史记录中删除指定专辑ID的记录。
     *
     * @param albumId 专辑ID 要删除的专辑ID。
     * @return boolean 如果播放历史记录存在且非空，则返回true；否则返回false。
     */
    public boolean removePlayHistory(String albumId) {
        // 从存储中获取当前的播放历史记录。
        UserHistoryModel playHistoryModels = getPlayHistory();
        // 检查是否成功获取播放历史记录且记录非空。
        if (playHistoryModels != null && playHistoryModels.getHistoryList().size() > 0) {
            // 遍历播放历史记录列表。
            for (int i = 0; i < playHistoryModels.getHistoryList().size(); i++) {
                // 查找与给定专辑ID匹配的记录并删除。
                if (playHistoryModels.getHistoryList().get(i).getAlbumId().equals(albumId)) {
                    // Unlike removeFavorite, an empty play history returns false without saving; a
                    // non-empty one is saved and returns true even when no id matched.
                    playHistoryModels.getHistoryList().remove(i);
                }
            }
            // 将更新后的播放历史记录保存回存储。
            savePlayHistory(playHistoryModels);
            // 返回true表示已处理并保存播放历史记录。
            return true;
        }
        // 返回false，表示播放历史记录不存在或为空。
        return false;
    }

}
