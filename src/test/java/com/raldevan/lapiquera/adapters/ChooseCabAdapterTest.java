/*
 * Binds one row of a ChooseCabAdapter built with two cars and taps it. It then checks the category
 * id and price that the adapter writes to SharedPreferenceUtil, which the test name links to the
 * booking requests. The adapter is built with false, which the test names as night prices. The
 * row's fourth value, 7.25, must be stored, not the third, 5.5.
 */
package com.raldevan.lapiquera.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;

import com.raldevan.lapiquera.models.ModelCar;
import com.raldevan.lapiquera.utils.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The booking requests send the category and price ChooseCabAdapter stores.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseCabAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ArrayList<ModelCar> cabs = new ArrayList<>(Arrays.asList(
            new ModelCar("3", "Taxi", "5.5", "7.25", "", "", "9 mins"),
            new ModelCar("8", "Van", "9.0", "12.5", "", "", "9 mins")));

    private void chooseRow(ChooseCabAdapter adapter, int position) {
        // A bare FrameLayout serves only as the parent for inflating the row; view type 0 is
        // passed because the adapter is given no other.
        ChooseCabAdapter.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, position);
        holder.llCabRow.performClick();
    }

    @Test
    public void storesTheTappedCategoryWithItsNightPrice() {
        ChooseCabAdapter night = new ChooseCabAdapter(cabs, false, context);
        // Checks that nothing is stored before the tap, so the values read afterwards can only
        // come from the click.
        assertEquals("", SharedPreferenceUtil.getString("categoryRide", ""));
        chooseRow(night, 0);
        assertEquals("3", SharedPreferenceUtil.getString("categoryRide", ""));
        // 7.25 is the row's fourth value, not 5.5, since the adapter was built with false.
        assertEquals("7.25", SharedPreferenceUtil.getString("costRide", ""));
    }
}
