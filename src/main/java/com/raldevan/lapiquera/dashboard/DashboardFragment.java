package com.raldevan.lapiquera.dashboard;

/**
 * The dashboard's map screen: BookTaxiForLaterFragment_New under the name DashboardActivity and
 * MyFavoriteFragment use (its TAG, its static dashboardFragment and the favourite pickup statics).
 */
public class DashboardFragment extends BookTaxiForLaterFragment_New {
}
