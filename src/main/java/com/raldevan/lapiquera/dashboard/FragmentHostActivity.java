/*
 * A subclass supplies one fragment through createFragment. onCreate adds that fragment to the
 * container on the back stack and closes the activity once the stack is empty. The toolbar's back
 * arrow finishes the activity directly, without popping the fragment.
 */
package com.raldevan.lapiquera.dashboard;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.raldevan.lapiquera.R;
import com.raldevan.lapiquera.base.BaseActivity;

/**
 * A screen of WhereToGoActivity's drawer that shows one fragment under a toolbar. Popping the
 * fragment (back, or the fragment's own buttons) closes the screen.
 */
public abstract class FragmentHostActivity extends BaseActivity {
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.new_icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Pressing back pops the only entry, the count drops to 0 and the activity finishes;
        // without this listener, back would leave an empty container on screen.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    finish();
                }
            }
        });
        // After recreation the FragmentManager restores the fragment and its back stack entry
        // itself, so adding the fragment again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = createFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).addToBackStack(fragment.toString()).commit();
        }
    }

    protected abstract Fragment createFragment();
}
