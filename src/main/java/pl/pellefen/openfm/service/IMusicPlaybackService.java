/*
 * Commands come first, then getters for playback state and track metadata. The transaction codes
 * follow the declaration order, so adding or reordering a method changes the codes on both the
 * stub side and the proxy side. Any call can throw RemoteException when the service's process is
 * gone.
 */
package pl.pellefen.openfm.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The binder contract of the playback service: OpenFMServiceStub answers it in the service's
 * process and OpenFMServiceProxy calls it from elsewhere, transactions 1 to 20 in this order.
 */
public interface IMusicPlaybackService extends IInterface {
    void play() throws RemoteException;

    void pause() throws RemoteException;

    void stop() throws RemoteException;

    void playChannel(long channelId, long startTime) throws RemoteException;

    void next() throws RemoteException;

    void previous() throws RemoteException;

    /**
     * Each getter is its own transaction, so values read one after another can reflect different
     * moments.
     */
    boolean isPlaying() throws RemoteException;

    long getPosition() throws RemoteException;

    String getTitle() throws RemoteException;

    String getArtist() throws RemoteException;

    String getAlbum() throws RemoteException;

    String getStationName() throws RemoteException;

    long getDuration() throws RemoteException;

    long getStartTime() throws RemoteException;

    int getBufferPercent() throws RemoteException;

    long getTrackId() throws RemoteException;

    String getCoverUrl() throws RemoteException;

    long getTimestamp() throws RemoteException;

    long getChannelId() throws RemoteException;

    long getGroupId() throws RemoteException;
}
