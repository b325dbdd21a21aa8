package com.calnodex.honkong;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app's launcher, MainActivity, under Robolectric, the Android host here, and prints
 * what its start screen shows. Run by the README's start command; not a test.
 */
public class StartScreen {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void start() {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            System.out.println("Start page: " + shadowOf(activity.mWebView).getLastLoadedUrl());
            System.out.println("Rows: " + activity.mTvFeedbackEng.getText() + " | "
                    + activity.mTvFeedbackTr.getText() + " | " + activity.mTvFeedbackSi.getText());
        }
    }
}
