// Stand-in for AccountCreator of the linphone SDK (org.linphone.core), which is not served.
// The app only declares a field of this type (video tab); no member is called.
package org.linphone.core;

public class AccountCreator {
}
