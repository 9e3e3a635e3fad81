/*
 * Builds started Android countdown timers that tick every second and split the remaining time into
 * hours, minutes and seconds. There are three outputs: three TextSwitchers that slide in two-digit
 * values, one TextView showing "HH:MM:SS", or only a log line per tick. Finish callbacks go to
 * listeners stored through the setters. The listeners are read when the timer ends, so a listener
 * set after the timer starts still fires. All text writes go through the activity's runOnUiThread.
 * Each method returns its timer so the caller can cancel it.
 */
package com.quavodor.modules.live_classes_free.controller;

import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.MLog;

public class CountDownTimerHelper {
    /**
     * Used for runOnUiThread and as the context for the TextViews the switchers create.
     */
    private BaseActivity activity;
    private FinishUploadTimer finishUploadTimer;
    private FinishStartTimer finishStartTimer;
    private TimerFinishListener timerFinishListener;
    private LiveClassEndTimerFinishListener liveClassEndTimerFinishListener;
    /**
     * ARGB text colour for switcher views. It is read only inside the view factory, so setColor
     * must be called before the first setTimer on a switcher.
     */
    private int color = 0xff333333;

    public CountDownTimerHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public interface FinishUploadTimer {
        void onUploadTimerFinish();
    }

    public interface FinishStartTimer {
        void onStartTimerFinish();
    }

    public interface TimerFinishListener {
        void onFinishTimer(int classId);
    }

    public void setUploadTimer(FinishUploadTimer finishUploadTimer) {
        this.finishUploadTimer = finishUploadTimer;
    }

    public void setStartTimer(FinishStartTimer finishStartTimer) {
        this.finishStartTimer = finishStartTimer;
    }

    /**
     * Overload of setStartTimer chosen by argument type. This listener serves setTimerForTextView,
     * while the FinishStartTimer overload serves setTimer.
     */
    public void setStartTimer(TimerFinishListener timerFinishListener) {
        this.timerFinishListener = timerFinishListener;
    }

    public CountDownTimer setTimer(long millisUntilFinished, TextSwitcher textSwitcherTimerSeconds, TextSwitcher textSwitcherTimerMinutes, TextSwitcher textSwitcherTimerHours) {
        setTextViewAnimation(activity, textSwitcherTimerHours);
        setTextViewAnimation(activity, textSwitcherTimerMinutes);
        setTextViewAnimation(activity, textSwitcherTimerSeconds);

        // Example: 3,725,000 ms gives 3725 s, which yields seconds 5. Dividing leaves 62 minutes,
        // which yields minutes 2 and hours 1.
        int secondsRemaining = (int) (millisUntilFinished / 1000);

        int seconds = secondsRemaining % 60;
        secondsRemaining /= 60;
        int minutes = secondsRemaining % 60;
        secondsRemaining /= 60;
        int hours = secondsRemaining;

        setTextWithAnimation(activity, hours, textSwitcherTimerHours);
        setTextWithAnimation(activity, minutes, textSwitcherTimerMinutes);
        setTextWithAnimation(activity, seconds, textSwitcherTimerSeconds);

        CountDownTimer countDownTimer = new CountDownTimer(millisUntilFinished, 1000) {
            @Override
            public void onTick(long milli) {
                int secondsRemaining = (int) (milli / 1000);

                int seconds = secondsRemaining % 60;
                secondsRemaining /= 60;
                int minutes = secondsRemaining % 60;
                secondsRemaining /= 60;
                int hours = secondsRemaining;

                // Minutes and hours are redrawn only when the smaller unit wraps, so their
                // switchers animate once per minute or hour rather than every tick. For example,
                // going from 1:00:00 to 0:59:59 updates all three.
                if (minutes == 59 && seconds == 59) {
                    setTextWithAnimation(activity, hours, textSwitcherTimerHours);
                }
                if (seconds == 59) {
                    setTextWithAnimation(activity, minutes, textSwitcherTimerMinutes);
                }

                setTextWithAnimation(activity, seconds, textSwitcherTimerSeconds);

            }

            @Override
            public void onFinish() {

                // At most one callback fires: the upload listener wins when both are set, and
                // nothing happens when neither is.
                if (finishUploadTimer != null) {
                    finishUploadTimer.onUploadTimerFinish();
                } else if (finishStartTimer != null) {
                    finishStartTimer.onStartTimerFinish();
                }
            }
        };

        countDownTimer.start();
        return countDownTimer;

    }


    /**
     * The classId is not shown; it is only handed back to the TimerFinishListener when the
     * countdown ends.
     */
    public CountDownTimer setTimerForTextView(long millisUntilFinished, TextView textView, int classId) {
        int secondsRemaining = (int) (millisUntilFinished / 1000);

        int seconds = secondsRemaining % 60;
        secondsRemaining /= 60;
        int minutes = secondsRemaining % 60;
        secondsRemaining /= 60;
        int hours = secondsRemaining;


        // setText only formats the value as two digits and does not write to the view; the joined
        // string is written once below.
        String hoursStatus = setText(activity, hours, textView);
        String minutesStatus = setText(activity, minutes, textView);
        String secondsStatus = setText(activity, seconds, textView);

        // The first text and every tick use ":". For example, "01:02:05" first, then
        // "01:02:04".
        setTextViewData(activity, hoursStatus + ":" + minutesStatus + ":" + secondsStatus, textView);


        CountDownTimer countDownTimer = new CountDownTimer(millisUntilFinished, 1000) {
            @Override
            public void onTick(long milli) {
                int secondsRemaining = (int) (milli / 1000);

                int seconds = secondsRemaining % 60;
                secondsRemaining /= 60;
                int minutes = secondsRemaining % 60;
                secondsRemaining /= 60;
                int hours = secondsRemaining;


                String hoursStatus = setText(activity, hours, textView);
                String minutesStatus = setText(activity, minutes, textView);
                String secondsStatus = setText(activity, seconds, textView);


                setTextViewData(activity, hoursStatus + ":" + minutesStatus + ":" + secondsStatus, textView);
            }

            @Override
            public void onFinish() {

                // This listener is set through the setStartTimer(TimerFinishListener) overload,
                // not through setLiveClassEndTimer.
                if (timerFinishListener != null) {
                    timerFinishListener.onFinishTimer(classId);
                }
            }
        };
        countDownTimer.start();
        return countDownTimer;
    }

    public interface LiveClassEndTimerFinishListener {
        void onClassEnd(int classId);
    }

    public void setLiveClassEndTimer(LiveClassEndTimerFinishListener listener) {
        this.liveClassEndTimerFinishListener = listener;
    }

    /**
     * Nothing is displayed: each tick only logs the remaining seconds with the class id. Finishing
     * reports that class id to the class-end listener.
     */
    public CountDownTimer setClassEndTimerTic(long millisUntilFinished, int classId) {
        int secondsRemaining = (int) (millisUntilFinished / 1000);

        int seconds = secondsRemaining % 60;
        secondsRemaining /= 60;
        int minutes = secondsRemaining % 60;
        secondsRemaining /= 60;
        int hours = secondsRemaining;

        CountDownTimer countDownTimer = new CountDownTimer(millisUntilFinished, 1000) {
            @Override
            public void onTick(long milli) {
                int totalSecondsRemaining = (int) (milli / 1000);
                int secondsRemaining = totalSecondsRemaining;

                int seconds = secondsRemaining % 60;
                secondsRemaining /= 60;
                int minutes = secondsRemaining % 60;
                secondsRemaining /= 60;
                int hours = secondsRemaining;

                MLog.d("onClassEnd", "secondsRemaining " + totalSecondsRemaining + " classId " + classId);
            }

            @Override
            public void onFinish() {

                if (liveClassEndTimerFinishListener != null) {
                    liveClassEndTimerFinishListener.onClassEnd(classId);
                }
            }
        };

        countDownTimer.start();
        return countDownTimer;

    }


    /**
     * Pads to two digits and clamps negatives to "00". Values of 100 or more print in full, so 120
     * hours shows "120".
     */
    private void setTextWithAnimation(BaseActivity activity, int time, TextSwitcher textSwitcher) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (time < 0) {
                    textSwitcher.setText("00");
                } else if (time < 10) {
                    textSwitcher.setText("0" + time);
                } else {
                    textSwitcher.setText("" + time);
                }
            }
        });
    }


    private String setText(BaseActivity activity, int time, TextView textView) {
        String num = "00";
        if (time < 0) {
            num = "00";
        } else if (time < 10) {
            num = "0" + time;
        } else {
            num = "" + time;
        }
        return num;
    }

    private void setTextViewData(BaseActivity activity, String text, TextView textView) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView.setText(text);
            }
        });

    }

    /**
     * The new text slides up from 100 px below and the old one slides 100 px upward, each over 700
     * ms. The factory is installed only when the switcher has no children, because ViewSwitcher
     * allows only two child views, and so repeat calls on the same switcher are allowed.
     */
    private void setTextViewAnimation(BaseActivity activity, TextSwitcher textSwitcher) {
        Animation in = new TranslateAnimation(0, 0, 100, 0);
        in.setDuration(700);
        in.setFillAfter(true);
        textSwitcher.setInAnimation(in);

        Animation out = new TranslateAnimation(0, 0, 0, -100);
        out.setDuration(700);
        out.setFillAfter(true);
        textSwitcher.setOutAnimation(out);

        if (textSwitcher.getChildCount() == 0) {
            textSwitcher.removeAllViews();
            textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    TextView t = new TextView(activity);
                    // The single-argument setTextSize uses scaled pixels, so this is 18 sp.
                    t.setTextSize(18);
                    t.setTextColor(getColor());
                    return t;
                }
            });
        }
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
