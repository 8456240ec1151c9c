/*
 * Shows a centered limited-time VIP offer popup with a struck-through original price, an animated
 * pay button and a five-minute countdown. onCreate looks up the views, wires close and pay to the
 * optional OnClickListener, and then starts the countdown. Each tick formats the remaining
 * milliseconds with formatSecKillTime and writes them into the time label. When the countdown
 * ends, the popup dismisses itself and reports it the same way as pressing close.
 */
package com.zenrolin.jianying.weight;

import android.content.Context;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.zenrolin.jianying.R;
import com.zenrolin.jianying.utils.SpanUtils;

public class LimiteTimeVipDialog extends CenterPopupView {
    private OnClickListener onClickListener;
    private ImageView ivClose;

    private String mPrice, mOldPrice;

    private View llPay;
    private TextView lTime;
    private TextView tvOldPrice;
    private Animation mAnimation = null;
    private Context context;
    private View inflate;
    private TextView div_ljkt;

    public LimiteTimeVipDialog(Context context, String price, String oldPrice) {
        super(context);
        this.context = context;
        this.mPrice = price;
        this.mOldPrice = oldPrice;
    }


    @Override
    protected void onCreate() {
        super.onCreate();

        lTime = findViewById(R.id.l_time);
        tvOldPrice = findViewById(R.id.tvOldPrice);
        div_ljkt = findViewById(R.id.div_ljkt);
        ivClose = findViewById(R.id.ivClose);
        llPay = findViewById(R.id.llPay);

        // Close dismisses first and then reports onClickCancel. Pay only reports onPayVip and
        // leaves the popup open, so the listener decides what happens next.
        ivClose.setOnClickListener(view -> {
            dismiss();
            if (onClickListener != null)
                onClickListener.onClickCancel();
        });

        llPay.setOnClickListener(view -> {
            if (onClickListener != null)
                onClickListener.onPayVip();
        });
        mAnimation = AnimationUtils.loadAnimation(context, R.anim.vip_am);
        llPay.setAnimation(mAnimation);
        mAnimation.start();
        tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvOldPrice.setText(new SpanUtils().append("原价:").setStrikethrough().append("¥").setStrikethrough()
                .append(mOldPrice).setStrikethrough().create());

        // 300000 ms is five minutes, so the label starts at 05:00:000.
        countDownstart(300000);


    }


    public void countDownstart(long countDown) {
        CountDownTimer countDownTimer = new CountDownTimer(countDown, 1) {
            @Override
            public void onTick(long l) {
                final String[] times = formatSecKillTime(Long.valueOf(l));
                // lTime is only assigned in onCreate, so this null check covers a countdown
                // started before the views exist.
                if (lTime != null) {
                    lTime.setText(times[1] + ":" + times[2] + ":" + times[3]);
                }
            }

            @Override
            public void onFinish() {
                dismiss();
                if (onClickListener != null)
                    onClickListener.onClickCancel();

            }
        };
        countDownTimer.cancel();
        // Calling onTick by hand fills the label with the full duration at once, before the timer
        // delivers its first real tick.
        countDownTimer.onTick(countDown);
        countDownTimer.start();
    }

    /**
     * 转换毫秒数
     *
     * @param millisTime 毫秒数
     */
    public static String[] formatSecKillTime(Long millisTime) {
        java.lang.Integer ss = 1000;
        java.lang.Integer mi = ss * 60;
        java.lang.Integer hh = mi * 60;
        // Splits the milliseconds into hours, minutes, seconds and leftover milliseconds by
        // peeling off each unit in turn. It then zero-pads each part to two digits, or three for
        // milliseconds. For example, 125456 gives {"00","02","05","456"}, which the tick shows as
        // 02:05:456 because it leaves out index 0, the hours.
        Long hour = (millisTime) / hh;
        Long minute = (millisTime - hour * hh) / mi;
        Long second = (millisTime - hour * hh - minute * mi) / ss;
        Long milliSecond = millisTime - hour * hh - minute * mi - second * ss;
        return new String[]{(hour < 10 ? "0" + hour : "" + hour),(minute < 10 ? "0" + minute : "" + minute),(second < 10 ? "0" + second : "" + second),(milliSecond < 10?"00" + milliSecond :milliSecond < 100 ? "0" + milliSecond : "" +milliSecond)};
    }

    public void setOnClickListener(LimiteTimeVipDialog.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_limit_time_vip;
    }


    public interface OnClickListener {
        void onClickCancel();

        void onPayVip();

    }


}
