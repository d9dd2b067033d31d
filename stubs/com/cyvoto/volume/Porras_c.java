/*
 * Plain stand-in for the outside cross-promotion and ads helper Porras_c. Ads, promotion and
 * analytics show nothing and change nothing; the exit and rate prompts are plain dialogs, and
 * isEU reads the country of the context's locale.
 */
package com.cyvoto.volume;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class Porras_c {

    public enum PORRASC { Banner }

    private static final List<String> EU_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY",
            "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL",
            "PL", "PT", "RO", "SK", "SI", "ES", "SE");

    private final Activity activity;

    public Porras_c(Activity activity) {
        this.activity = activity;
    }

    public void crosspromo(PORRASC type, int viewId) {
    }

    public void parseEvent(String event, String category, String label) {
    }

    public void bang(int layoutId, int buttonId, int webViewId, int mode) {
    }

    public void ads_interstitial(boolean show, int count) {
    }

    public boolean isEU(Context context) {
        return EU_COUNTRIES.contains(
                context.getResources().getConfiguration().getLocales().get(0).getCountry());
    }

    public void showExitDialog(int unused) {
        new AlertDialog.Builder(activity)
                .setMessage("Do you want to exit?")
                .setPositiveButton("Exit", (dialog, which) -> activity.finish())
                .setNegativeButton("Cancel", null)
                .show();
    }

    public void rateApp(int delay) {
        showRateDialog();
    }

    public void rateApp_undo(int delay) {
        showRateDialog();
    }

    private void showRateDialog() {
        new AlertDialog.Builder(activity)
                .setMessage("Do you like this app? Please rate it.")
                .setPositiveButton("Rate", (dialog, which) -> activity.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.cyvoto.volume"))))
                .setNegativeButton("Later", null)
                .show();
    }
}
