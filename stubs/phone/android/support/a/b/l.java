// Stand-in for the support library's Fragment under its shrunk name: hands on to
// android.support.v4.app.Fragment (support-fragment 28.0.0).
package android.support.a.b;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class l extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** getActivity */
    public final FragmentActivity h() {
        return getActivity();
    }

    /** getView */
    public final View o() {
        return getView();
    }

    @Override
    public void onResume() {
        super.onResume();
        p();
    }

    /** onResume */
    public void p() {
    }

    @Override
    public void onPause() {
        super.onPause();
        r();
    }

    /** onPause */
    public void r() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }

    /** onActivityResult */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    /** startActivity */
    public void a(Intent intent) {
        startActivity(intent);
    }
}
