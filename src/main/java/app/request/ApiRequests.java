/*
 * Declares request descriptors for play, media, license, catalog, notice and config endpoints,
 * built once when the class is loaded. Each pairs an endpoint with the same integer 3 and a
 * response entity class; all but switchConfig use FSMediaPlayInfo.
 */
package app.request;

import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.mobile.entity.FSMediaPlayInfo;

public class ApiRequests extends FSDasReq {
    public static FSDasReq configRegister = new FSDasReq("http://play.example/v1/config/register", 3, FSMediaPlayInfo.class);

    public static FSDasReq playClips = new FSDasReq("http://play.example/v1/play/clips", 3, FSMediaPlayInfo.class);
    public static FSDasReq playList = new FSDasReq("http://play.example/v1/play/list", 3, FSMediaPlayInfo.class);
    public static FSDasReq vplayList = new FSDasReq("http://play.example/v1/vplay/list", 3, FSMediaPlayInfo.class);
    public static FSDasReq episodeOp = new FSDasReq("http://media.example/v1/op/episode", 3, FSMediaPlayInfo.class);
    public static FSDasReq playAuth = new FSDasReq("http://license.example/v1/op/playauth", 3, FSMediaPlayInfo.class);

    static {
        // Built during class initialization, in order between the field initializers above and
        // below.
        new FSDasReq("https://notice.example/interface/deliver", 3, FSMediaPlayInfo.class);
    }

    public static FSDasReq channelList = new FSDasReq("https://catalog.example/v1/op/channel", 3, FSMediaPlayInfo.class);
    public static FSDasReq channelHome = new FSDasReq("https://catalog.example/v1/op/channelhome", 3, FSMediaPlayInfo.class);
    public static FSDasReq channelHomeBackup = new FSDasReq("https://catalog.example/v1/op/channelhome", 3, FSMediaPlayInfo.class);
    public static FSDasReq profile = new FSDasReq("https://catalog.example/v1/op/profile", 3, FSMediaPlayInfo.class);
    public static FSDasReq episodeDetail = new FSDasReq("https://catalog.example/v1/op/episode", 3, FSMediaPlayInfo.class);
    public static FSDasReq relatedList = new FSDasReq("https://catalog.example/v1/op/relate", 3, FSMediaPlayInfo.class);

    /**
     * Uses the base entity type; StatsReporter reads the raw JSON of its response for a switch
     * value.
     */
    public static FSDasReq switchConfig = new FSDasReq("http://config.example/v5/config/switch", 3, FSBaseEntity.class);

    /**
     * Passes null, zero and null to the parent, so an instance carries no endpoint; the static
     * fields are the usable descriptors.
     */
    protected ApiRequests() {
        super(null, 0, null);
    }
}
