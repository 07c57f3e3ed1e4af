/*
 * Decides when to offer a rate-the-app prompt and runs the follow-up feedback dialogs. Its
 * persistent state lives in a private "apprater" preferences file: launch count, first-launch
 * time, a never-ask flag and the already-rated version. update recomputes promptShouldBeDisplayed
 * from that state. It is true once the count reaches 10, unless never-ask is set or the current
 * version was rated. A static promptAnswered flag hides the prompt for the rest of the process
 * once either dialog opens. Dialog buttons lead to rating, emailing, asking later (count back to
 * zero) or never asking again.
 */
package com.talravio.android.dictionary.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.commons.android.AndroidAppStore;

public class AppRater {
    private final static int DAYS_UNTIL_PROMPT = 0; //Min number of days
    /**
     * update compares the stored launch count against this threshold.
     */
    private final static int LAUNCHES_UNTIL_PROMPT = 10; //Min number of launches

    private static final String PREF_FIRST_LAUNCH_DATE = "date_firstlaunch";
    private static final String PREF_LAUNCH_COUNT = "launch_count";
    private static final String PREF_DONT_SHOW_AGAIN = "dontshowagain";
    private static final String PREF_RATED_VERSION = "ratedversion";

    /**
     * Static, so it is shared by all instances. Only displayPrompt clears it within a process.
     */
    private static boolean promptAnswered = false;

    private Context mContext;
    private boolean promptShouldBeDisplayed = false;

    public AppRater(Context context) {
        this.mContext = context;
        // Evaluates the stored state without counting a launch.
        update(false);
    }

    public int getLaunchCounter() {
        // Stored as a long and narrowed to int here.
        return (int) getPreferences().getLong(PREF_LAUNCH_COUNT, 0);
    }

    public String getState() {
        SharedPreferences pref = getPreferences();
        String ratedVersion = pref.getString(PREF_RATED_VERSION, "");
        boolean dontShowAgain = pref.getBoolean(PREF_DONT_SHOW_AGAIN, false);
        // Debug summary such as "ratedVer=NONE dontShowAgain=NO display=YES answered=NO".
        return String.format("ratedVer=%s dontShowAgain=%s display=%s answered=%s",
                firstNonEmpty(ratedVersion, "NONE"),
                boolToYesNo(dontShowAgain),
                boolToYesNo(promptShouldBeDisplayed),
                boolToYesNo(promptAnswered)
        );
    }

    private static String boolToYesNo(boolean value) {
        return value ? "YES" : "NO";
    }

    private static String firstNonEmpty(String string, String fallback) {
        return (string != null && string.length() != 0) ? string : fallback;
    }

    public void incrementLaunchCounter() {
        update(true);
    }

    private void update(boolean incrementCounter) {
        // Cleared first so every early return leaves the prompt off.
        this.promptShouldBeDisplayed = false;

        SharedPreferences pref = getPreferences();
        boolean dontShowAgain = pref.getBoolean(PREF_DONT_SHOW_AGAIN, false);
        if (dontShowAgain) {
            return;
        }
        String currentVersion = getVersion();
        // Once the current version is rated, nothing is counted. A new version name resumes
        // counting from the counter that markAsRated set to zero.
        if (currentVersion != null && currentVersion.equals(pref.getString(PREF_RATED_VERSION, "")) ) {
            return;
        }

        SharedPreferences.Editor editor = pref.edit();

        // Increment launch counter
        long launch_count = pref.getLong(PREF_LAUNCH_COUNT, 0);
        // Only incrementLaunchCounter counts. The constructor, reset and displayPrompt just
        // re-evaluate.
        if (incrementCounter) {
            launch_count++;
            editor.putLong(PREF_LAUNCH_COUNT, launch_count);
        }

        // Get date of first launch
        Long date_firstLaunch = pref.getLong(PREF_FIRST_LAUNCH_DATE, 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(PREF_FIRST_LAUNCH_DATE, date_firstLaunch);
        }

        // Wait for at least m launches
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            this.promptShouldBeDisplayed = true;
        }

        editor.commit();
    }

    /**
     * The first-launch time and the static answered flag are left as they are.
     */
    public void reset() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.remove(PREF_LAUNCH_COUNT);
        editor.remove(PREF_DONT_SHOW_AGAIN);
        editor.remove(PREF_RATED_VERSION);
        editor.commit();
        update(false);
    }

    /**
     * Forces the prompt to be displayed by setting the launch counter
     * to the prompt threshold and re-evaluating the state.
     */
    public void displayPrompt() {
        // The answered flag must be cleared as well, or shouldPromptBeDisplayed stays false.
        // Setting the count to the threshold still yields no prompt if never-ask or the rated
        // version blocks update.
        promptAnswered = false;
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(PREF_LAUNCH_COUNT, LAUNCHES_UNTIL_PROMPT);
        editor.commit();
        update(false);
    }

    public boolean shouldPromptBeDisplayed() {
        return this.promptShouldBeDisplayed && !promptAnswered;
    }

    public void markPromptAnswered() {
        promptAnswered = true;
    }

    /**
     * Protected so subclasses can point at another preferences file.
     */
    protected SharedPreferences getPreferences(){
        return mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the package lookup fails. update then skips the rated-version check, and
     * markAsRated stores no version.
     */
    private String getVersion() {
        PackageManager packageManager = mContext.getPackageManager();
        try {
            return packageManager.getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public void showPositiveFeedbackDialog() {
        // Marked before the dialog appears, so the prompt stays hidden for this process whichever
        // button is pressed or if the dialog is dismissed.
        markPromptAnswered();

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(50, 50, 50, 50);

        TextView tv = new TextView(mContext);
        tv.setText(R.string.feedback_window_q2y);
        // The text takes 80% of the screen width, e.g. 1080 px gives 864.
        int width = mContext.getResources().getDisplayMetrics().widthPixels * 80 / 100;
        tv.setWidth(width);
        tv.setPadding(4, 10, 4, 60);
        tv.setTextSize(16);
        ll.addView(tv);

        Button rateButton = new Button(mContext);
        rateButton.setText(R.string.feedback_window_q2y_rate);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticUtils.event(mContext, "RatePrompt_Rate");
                // rate opens the store listing and then records this version as rated.
                rate();
                dialog.dismiss();
            }
        });
        ll.addView(rateButton);

        Button laterButton = new Button(mContext);
        laterButton.setText(R.string.feedback_window_q2_later);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AnalyticUtils.event(mContext, "RatePrompt_Later");
                // The count returns to zero, so ten more counted launches are needed.
                doAskLater();
            }
        });
        ll.addView(laterButton);

        Button neverButton = new Button(mContext);
        neverButton.setText(R.string.feedback_window_q2_no_thanks);
        neverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the never-ask flag, which makes every later update return before counting.
                doNeverAskAgain();
                AnalyticUtils.event(mContext, "RatePrompt_Never");
                dialog.dismiss();
            }
        });
        ll.addView(neverButton);

        dialog.setContentView(ll);        
        dialog.show();
    }

    /**
     * Same layout as the positive dialog, with the email button in place of rating.
     */
    public void showNegativeFeedbackDialog() {

        markPromptAnswered();

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(50, 50, 50, 50);

        TextView tv = new TextView(mContext);
        tv.setText(R.string.feedback_window_q2n);
        int width = mContext.getResources().getDisplayMetrics().widthPixels * 80 / 100;
        tv.setWidth(width);
        tv.setPadding(4, 10, 4, 60);
        tv.setTextSize(16);
        ll.addView(tv);

        Button emailButton = new Button(mContext);
        emailButton.setText(R.string.feedback_window_q2n_email);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending email also marks the version as rated, which stops the prompt like
                // rating does.
                doSendEmailFeedback(mContext);
                dialog.dismiss();
            }
        });
        ll.addView(emailButton);

        Button laterButton = new Button(mContext);
        laterButton.setText(R.string.feedback_window_q2_later);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                doAskLater();
                AnalyticUtils.event(mContext, "RatePrompt_Later");
            }
        });
        ll.addView(laterButton);

        Button neverButton = new Button(mContext);
        neverButton.setText(R.string.feedback_window_q2_no_thanks);
        neverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doNeverAskAgain();
                AnalyticUtils.event(mContext, "RatePrompt_Never");
                dialog.dismiss();
            }
        });
        ll.addView(neverButton);

        dialog.setContentView(ll);        
        dialog.show();
    }

    /**
     * Resets the count and removes the first-launch time. Without a version name nothing blocks
     * counting, so the prompt can return after ten launches.
     */
    void markAsRated() {
        String currentVersion = getVersion();
        SharedPreferences.Editor editor = getPreferences().edit();
        if (currentVersion != null) {
            editor.putString(PREF_RATED_VERSION, currentVersion);
        }
        editor.putLong(PREF_LAUNCH_COUNT, 0);
        editor.remove(PREF_FIRST_LAUNCH_DATE);
        editor.commit();
    }

    public void sendEmailFeedback() {
        final String[] TO = {getFeedbackEmail()};
        // The "{Lang}" and "{Free }" placeholders are filled the same way in both subject and
        // body.
        String emailSubject = mContext.getString(R.string.feedback_window_email_subject)
                .replace("{Lang}", mContext.getString(R.string.lang_second))
                .replace("{Free }", mContext.getString(R.string.free) + " ")
        ;
        
        String emailData = mContext.getString(R.string.feedback_window_email_default_content)
                .replace("{Lang}", mContext.getString(R.string.lang_second))
                .replace("{Free }", mContext.getString(R.string.free) + " ")
            ;
        
        String chooserTitle = mContext.getString(R.string.feedback_window_email_client_selection_suggestion);

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the offered apps to email clients, and the chooser is
        // always shown.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailData);
        mContext.startActivity(Intent.createChooser(emailIntent, chooserTitle));
        
    }

    public static String getFeedbackEmail() {
        return "feedback@app.example";
    }

    public void rate() {
        // Marks the version as rated right after opening the store, whether or not a rating is
        // left.
        AndroidAppStore.showAppInAppStore(mContext, mContext.getPackageName());
        markAsRated();
    }

    /**
     * Protected hooks so subclasses can change what the dialog buttons do.
     */
    protected void doAskLater() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(PREF_LAUNCH_COUNT, 0);
        editor.commit();
    }

    protected void doSendEmailFeedback(Context context) {
        sendEmailFeedback();
        markAsRated();
    }

    protected void doNeverAskAgain() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(PREF_DONT_SHOW_AGAIN, true);
        editor.commit();
    }
}
