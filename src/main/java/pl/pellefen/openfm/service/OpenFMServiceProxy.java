/*
 * Client side of a binder interface. Each method writes the interface descriptor and any arguments
 * into a pooled Parcel, then sends a synchronous transaction with a fixed code from 1 to 20 over
 * the remote IBinder. It rethrows any exception the remote side wrote and then reads the result.
 * Codes, argument order and result types mirror OpenFMServiceStub.onTransact, and both parcels are
 * recycled in finally blocks whether or not the call throws.
 */
package pl.pellefen.openfm.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Created by OpenFMServiceStub.asInterface when the binder does not resolve to a local
 * implementation in this process.
 */
class OpenFMServiceProxy implements IMusicPlaybackService {
  /**
   * Assigned only in the constructor; every transaction goes through this binder.
   */
  private IBinder remoteBinder;

  OpenFMServiceProxy(IBinder remote) {
    remoteBinder = remote;
  }

  @Override
  public IBinder asBinder() {
    // Returns the wrapped remote binder, not a new object, so callers see the same IBinder that
    // was passed in.
    return remoteBinder;
  }

  @Override
  public void play() throws RemoteException {
    // Pooled parcels must be handed back, so the finally block recycles both even when transact or
    // readException throws.
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      // The stub's enforceInterface compares this token first, and a different descriptor makes
      // the remote side fail the call with an exception.
      _data.writeInterfaceToken("pl.pellefen.openfm.service.IOpenFMService");
      // Flag 0 makes the call synchronous: this thread blocks until the remote onTransact has
      // filled the reply.
      remoteBinder.transact(1, _data, _reply, 0);
      // Rethrows an exception the service wrote into the reply. On success it consumes the
      // no-exception header, so later reads line up with the result.
      _reply.readException();
    }
    finally {
      _reply.recycle();
      _data.recycle();
    }
  }

  @Override
  public void pause() throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken("pl.pellefen.openfm.service.IOpenFMService");
      // Code 2 dispatches to pause in OpenFMServiceStub.onTransact; a wrong code here would run a
      // different method.
      remoteBinder.transact(2, _data, _reply, 0);
      _reply.readException();
    }
    finally {
      _reply.recycle();
      _data.recycle();
    }
  }

  @Override
  public void stop() throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken("pl.pellefen.openfm.service.IOpenFMService");
      // Code 3 runs stop on the service side; like play and pause, it sends no arguments and reads
      // no result.
      remoteBinder.transact(3, _data, _reply, 0);
      _reply.readException();
    }
    finally {
      _reply.recycle();
      _data.recycle();
    }
  }

  @Override
  public void playChannel(long channelId, long startTime) throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken("pl.pellefen.openfm.service.IOpenFMService");
      // Arguments are written in the order the stub reads them, channel id then start time;
      // swapping them would swap the values on the other side.
      _data.writeLong(channelId);
      _data.writeLong(startTime);
      // Code 4 selects the only branch in the stub that reads arguments.
      remoteBinder.transact(4, _data, _reply, 0);
      _reply.readException();
    }
    finally {
      _reply.recycle();
      _data.recycle();
    }
  }

  @Override
  public void next() throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken("pl.pellefen.openfm.service.IOpenFMService");
      // Codes 5 and 6 map to next and previous, and both follow the same argument-free pattern as
      // play.
      remoteBinder.transact(5, _data, _reply, 0);
      _reply.readException();
    }
    finally {
      _reply.recycle();
      _data.recycle();
    }
  }

  @Override
  public void previous() throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken("pl.pellefen.openfm.service.IOpenFMService");
      remoteBinder.transact(6, _data, _reply, 0);
      _reply.readException();
    }
    finally {
      _reply.recycle();
      _data.recycle();
    }
  }

  @Override
  public boolean isPlaying() throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    boolean _result;
    try {
      _data.writeInterfaceToken("pl.pellefen.openfm.service.IOpenFMService");
      remoteBinder.transact(7, _data, _reply, 0);
      _reply.readException();
      // Booleans travel as ints: the stub writes 1 or 0, and any nonzero value reads as true.
      _result = 0 != _reply.readInt();
    }
    finally {
      _reply.recycle();
      _data.recycle();
    }
    // Reached only if nothing in the try block threw; otherwise the exception propagates after the
    // parcels are recycled.
    return _result;
  }

  @Override
  public long getPosition() throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    long _result;
    try {
      _data.writeInterfaceToken("pl.pellefen.openfm.service.IOpenFMService");
      remoteBinder.transact(8, _data, _reply, 0);
      _reply.readException();
      // Result reads must match the stub's writes for the same code: code 8 is written with
      // writeLong, so it is read with readLong here.
      _result = _reply.readLong();
    }
    finally {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }

  @Override
  public String getTitle() throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    String _result;
    try {
      _data.writeInterfaceToken("pl.pellefen.openfm.service.IOpenFMService");
      remoteBinder.transact(9, _data, _reply, 0);
      _reply.readException();
      // The stub passes the service's string through writeString unchanged, so a null title comes
      // back as null.
      _result = _reply.readString();
    }
    finally {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }

  @Override
  public String getArtist() throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    String _result;
    try {
      _data.writeInterfaceToken("pl.pellefen.openfm.service.IOpenFMService");
      remoteBinder.transact(10, _data, _reply, 0);
      _reply.readException();
      _result = _reply.readString();
    }
    finally {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }

  @Override
  public String getAlbum() throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    String _result;
    try {
      _data.writeInterfaceToken("pl.pellefen.openfm.service.IOpenFMService");
      remoteBinder.transact(11, _data, _reply, 0);
      _reply.readException();
      _result = _reply.readString();
    }
    finally {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }

  @Override
  public String getStationName() throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    String _result;
    try {
      _data.writeInterfaceToken("pl.pellefen.openfm.service.IOpenFMService");
      remoteBinder.transact(12, _data, _reply, 0);
      _reply.readException();
      // Codes 9 to 12 and 17 all return strings and share this read; only the code decides which
      // value comes back.
      _result = _reply.readString();
    }
    finally {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }

  @Override
  public long getDuration() throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    long _result;
    try {
      _data.writeInterfaceToken("pl.pellefen.openfm.service.IOpenFMService");
      remoteBinder.transact(13, _data, _reply, 0);
      _reply.readException();
      _result = _reply.readLong();
    }
    finally {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }

  @Override
  public long getStartTime() throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    long _result;
    try {
      _data.writeInterfaceToken("pl.pellefen.openfm.service.IOpenFMService");
      remoteBinder.transact(14, _data, _reply, 0);
      _reply.readException();
      _result = _reply.readLong();
    }
    finally {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }

  @Override
  public int getBufferPercent() throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    int _result;
    try {
      _data.writeInterfaceToken("pl.pellefen.openfm.service.IOpenFMService");
      remoteBinder.transact(15, _data, _reply, 0);
      _reply.readException();
      // Read with readInt because code 15 is the only result, besides isPlaying, that the stub
      // writes with writeInt.
      _result = _reply.readInt();
    }
    finally {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }

  @Override
  public long getTrackId() throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    long _result;
    try {
      _data.writeInterfaceToken("pl.pellefen.openfm.service.IOpenFMService");
      remoteBinder.transact(16, _data, _reply, 0);
      _reply.readException();
      _result = _reply.readLong();
    }
    finally {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }

  @Override
  public String getCoverUrl() throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    String _result;
    try {
      _data.writeInterfaceToken("pl.pellefen.openfm.service.IOpenFMService");
      remoteBinder.transact(17, _data, _reply, 0);
      _reply.readException();
      _result = _reply.readString();
    }
    finally {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }

  @Override
  public long getTimestamp() throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    long _result;
    try {
      _data.writeInterfaceToken("pl.pellefen.openfm.service.IOpenFMService");
      remoteBinder.transact(18, _data, _reply, 0);
      _reply.readException();
      _result = _reply.readLong();
    }
    finally {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }

  @Override
  public long getChannelId() throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    long _result;
    try {
      _data.writeInterfaceToken("pl.pellefen.openfm.service.IOpenFMService");
      remoteBinder.transact(19, _data, _reply, 0);
      _reply.readException();
      // Codes 13, 14, 16, 18, 19 and 20, like code 8, carry a single long in the reply.
      _result = _reply.readLong();
    }
    finally {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }

  @Override
  public long getGroupId() throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    long _result;
    try {
      _data.writeInterfaceToken("pl.pellefen.openfm.service.IOpenFMService");
      // Code 20 is the highest code the stub dispatches; a higher code would fall through to
      // Binder.onTransact and reach no service method.
      remoteBinder.transact(20, _data, _reply, 0);
      _reply.readException();
      _result = _reply.readLong();
    }
    finally {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }
}
