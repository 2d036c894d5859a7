package android.app.smdt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the SMDT board ROM's AIDL callback IOnclickListener. SmdtManager only extends its Stub
 * (no callback method is named anywhere in the tree), so the stand-in declares none.
 */
public interface IOnclickListener extends IInterface {

    abstract class Stub extends Binder implements IOnclickListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
