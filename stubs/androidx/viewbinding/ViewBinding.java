// Stand-in for androidx.viewbinding.ViewBinding (Google Maven only): a binding exposes its layout root.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
  View getRoot();
}
