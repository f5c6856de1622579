/*
 * Subclasses supply the playback methods. The Binder base receives incoming transactions, and
 * onTransact unpacks each one, checks the descriptor, calls the matching method, and writes a
 * no-exception marker followed by any result. asInterface is the entry point for callers that hold
 * an IBinder. It returns the local implementation directly when the binder lives in this process,
 * and wraps it in OpenFMServiceProxy otherwise.
 */
package pl.pellefen.openfm.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server side of the binder interface. The descriptor string and the transaction codes 1 to 20
 * must match OpenFMServiceProxy exactly, or calls reach the wrong method or are rejected.
 */
public abstract class OpenFMServiceStub extends Binder implements IMusicPlaybackService {
	public OpenFMServiceStub() {
		// attachInterface registers this object under the descriptor, so queryLocalInterface on
		// this binder in the same process returns it and asInterface can skip marshalling.
		this.attachInterface(this, "pl.pellefen.openfm.service.IOpenFMService");
	}

	public static IMusicPlaybackService asInterface(IBinder obj) {
		if (obj == null) {
			// A null binder yields null instead of a proxy.
			return null;
		}
		IInterface iIn = obj.queryLocalInterface("pl.pellefen.openfm.service.IOpenFMService");
		// The instanceof check covers a local object registered under the same descriptor that
		// does not implement this interface; such a binder is wrapped in a proxy instead.
		if (iIn != null && (iIn instanceof IMusicPlaybackService)) {
			return (IMusicPlaybackService) iIn;
		} else {
			return new OpenFMServiceProxy(obj);
		}
	}

	@Override
	public IBinder asBinder() {
		// The stub is itself the binder.
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
			case 1: {
				// enforceInterface throws when the caller's token differs, so no method runs for a
				// mismatched client.
				data.enforceInterface("pl.pellefen.openfm.service.IOpenFMService");
				this.play();
				// writeNoException must come before any result, because the proxy's readException
				// consumes this header before it reads values.
				reply.writeNoException();
				return true;
			}
			case 2: {
				data.enforceInterface("pl.pellefen.openfm.service.IOpenFMService");
				this.pause();
				reply.writeNoException();
				return true;
			}
			case 3: {
				data.enforceInterface("pl.pellefen.openfm.service.IOpenFMService");
				this.stop();
				reply.writeNoException();
				return true;
			}
			case 4: {
				data.enforceInterface("pl.pellefen.openfm.service.IOpenFMService");
				long _arg0;
				// Reads follow the proxy's write order: channel id first, then start time.
				_arg0 = data.readLong();
				long _arg1;
				_arg1 = data.readLong();
				this.playChannel(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case 5: {
				data.enforceInterface("pl.pellefen.openfm.service.IOpenFMService");
				this.next();
				reply.writeNoException();
				return true;
			}
			case 6: {
				data.enforceInterface("pl.pellefen.openfm.service.IOpenFMService");
				this.previous();
				reply.writeNoException();
				return true;
			}
			case 7: {
				data.enforceInterface("pl.pellefen.openfm.service.IOpenFMService");
				boolean _result = this.isPlaying();
				reply.writeNoException();
				// Booleans are sent as 1 or 0, matching the proxy's nonzero test.
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case 8: {
				data.enforceInterface("pl.pellefen.openfm.service.IOpenFMService");
				long _result = this.getPosition();
				reply.writeNoException();
				reply.writeLong(_result);
				return true;
			}
			case 9: {
				data.enforceInterface("pl.pellefen.openfm.service.IOpenFMService");
				String _result = this.getTitle();
				reply.writeNoException();
				// writeString accepts null, so a null title reaches the caller as null.
				reply.writeString(_result);
				return true;
			}
			case 10: {
				data.enforceInterface("pl.pellefen.openfm.service.IOpenFMService");
				String _result = this.getArtist();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case 11: {
				data.enforceInterface("pl.pellefen.openfm.service.IOpenFMService");
				String _result = this.getAlbum();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case 12: {
				data.enforceInterface("pl.pellefen.openfm.service.IOpenFMService");
				String _result = this.getStationName();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case 13: {
				data.enforceInterface("pl.pellefen.openfm.service.IOpenFMService");
				long _result = this.getDuration();
				reply.writeNoException();
				reply.writeLong(_result);
				return true;
			}
			case 14: {
				data.enforceInterface("pl.pellefen.openfm.service.IOpenFMService");
				long _result = this.getStartTime();
				reply.writeNoException();
				reply.writeLong(_result);
				return true;
			}
			case 15: {
				data.enforceInterface("pl.pellefen.openfm.service.IOpenFMService");
				int _result = this.getBufferPercent();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case 16: {
				data.enforceInterface("pl.pellefen.openfm.service.IOpenFMService");
				long _result = this.getTrackId();
				reply.writeNoException();
				reply.writeLong(_result);
				return true;
			}
			case 17: {
				data.enforceInterface("pl.pellefen.openfm.service.IOpenFMService");
				String _result = this.getCoverUrl();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case 18: {
				data.enforceInterface("pl.pellefen.openfm.service.IOpenFMService");
				long _result = this.getTimestamp();
				reply.writeNoException();
				reply.writeLong(_result);
				return true;
			}

			case 19: {
				data.enforceInterface("pl.pellefen.openfm.service.IOpenFMService");
				long _result = this.getChannelId();
				reply.writeNoException();
				reply.writeLong(_result);
				return true;
			}
			case 20: {
				data.enforceInterface("pl.pellefen.openfm.service.IOpenFMService");
				long _result = this.getGroupId();
				reply.writeNoException();
				reply.writeLong(_result);
				return true;
			}

			// INTERFACE_TRANSACTION is the framework's descriptor query; the answer reports which
			// interface this binder implements.
			case INTERFACE_TRANSACTION: {
				reply.writeString("pl.pellefen.openfm.service.IOpenFMService");
				return true;
			}
		}
		// Any other code goes to Binder.onTransact, which handles the remaining framework codes
		// and returns false for the rest.
		return super.onTransact(code, data, reply, flags);
	}
}
