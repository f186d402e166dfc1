/*
 * Wraps an FSIVideoPlayer: play creates it once with a callback, then requests playback of a vid
 * and cid. The callback stores the offered definitions and the current one, and works out its
 * index. It forwards definitions, failures and the resolved URL to the PlayerCallback given to
 * setListener. pause, resume and destroy pass activity lifecycle events to the player when it
 * exists.
 */
package app.video.fx;

import android.content.Context;

import com.fun.xm.Definition;
import com.fun.xm.FSCallback;
import com.fun.xm.FSIVideoPlayer;
import com.fun.xm.FSPlayer;
import com.fun.xm.FSVideoReqData;
import com.obrilor.playsdk.constant.FSError;
import com.cydarex.qkmovie.bean.FXMediaEntity;

import app.config.ServiceConfig;

import java.util.ArrayList;
import java.util.List;

import static app.util.MediaHelper.logDebug;

public class FSPlayerController {

    private static final String TAG = "PlayerFXController";
    private FSIVideoPlayer      player;
    private FSVideoReqData      requestData;
    private List<Definition>    definitions;
    private Definition          currentDefinition;
    /**
     * -1 until onDefinition arrives, or when the current definition is not in the list.
     */
    private int                 currentDefinitionIndex = -1;
    private List<FXMediaEntity> mediaList              = new ArrayList<>();

    private FSPlayerController.PlayerCallback listener;

    public interface PlayerCallback {
        void onDefinition(List<Definition> definitions, Definition current);
        void onFailed(FSError fsError);
        void onReceiveUrl(String url);
    }

    /**
     * Only the first call creates the player; later calls reuse it and its callback and just send
     * a new request. setListener must be called first, since the callback calls listener without a
     * null check.
     */
    public void play(Context context, String vid, String cid) {
        if (player == null)
        try {
            player = FSPlayer.create(context, new FSCallback(){

                @Override
                public void onDefinition(List<Definition> definitions, Definition current) {
                    for (Definition definition : definitions) {
                        logDebug(TAG,"get Definition " + definition);
                    }
                    FSPlayerController.this.definitions = definitions;
                    currentDefinition = current;
                    currentDefinitionIndex = findCurrentDefinitionIndex();
                    listener.onDefinition(definitions,current);
                }

                @Override
                public void onFailed(FSError fsError) {
                    logDebug(TAG,"onFailed" + fsError);
                    listener.onFailed(fsError);
                }

                @Override
                public void onReceiveUrl(String url) {
                    logDebug(TAG,"onReceiveUrl:" + url);
                    listener.onReceiveUrl(url);
                }

                });
            player.setDebug(ServiceConfig.FLAG_DEBUG_MODE);
        } catch( Exception e ) {
            // If creation fails the player stays null, and the request below then fails inside its
            // own try and is printed.
            logDebug("",e.getMessage());
        }

        requestData = new FSVideoReqData(vid,cid,"000000" ,new Definition(2));//清晰度的值写死
        requestData.setUid("000000");

        try {
            player.requestAndPrepare(requestData);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Compares the mDefinition fields rather than object identity, so an equal definition from
     * another list still matches; the first match is returned.
     */
    private int findCurrentDefinitionIndex() {
        if( definitions != null && currentDefinition!=null ) {
            for( int i = 0; i < definitions.size(); i++ ) {
                if( definitions.get(i).mDefinition == currentDefinition.mDefinition ) {
                    return i;
                }
            }
        }
        return -1;
    }

    public Definition getCurrentDefinition() {
        return currentDefinition;
    }

    public int getCurrentDefinitionIndex() {
        return currentDefinitionIndex;
    }

    public FSVideoReqData getRequestData() {
        return requestData;
    }

    public FSIVideoPlayer getPlayer() {
        return player;
    }

    /**
     * Destroy, pause and resume forward the activity's events to the player; they do nothing
     * before play has created it.
     */
    public void destroy() {
        if (player != null) {
            player.onActivityDestroy();
        }
    }

    public void pause() {
        if (player != null) {
            player.onActivityPause();
        }
    }

    public void resume() {
        if (player != null) {
            player.onActivityResume();
        }
    }

    public FSPlayerController setListener(PlayerCallback listener) {
        this.listener = listener;
        return this;
    }
}
