/*
 * Shows a centered privacy-consent popup whose body text has its user-agreement and privacy-policy
 * titles colored and made clickable, each opening WebActivity on its own agreement page. The agree
 * and cancel buttons forward to the OnDismissPop given to setDismissPop. It must be set before
 * either button is tapped, because both handlers call it without a null check. The popup does not
 * dismiss itself.
 */
package com.zenrolin.jianying.weight;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.CenterPopupView;
import com.zenrolin.jianying.R;
import com.zenrolin.jianying.web.WebActivity;

public class PrivacyDialog extends CenterPopupView {
    private TextView tvCancel, tvYes;
    OnDismissPop dismissPop;
    private Context mContext;
    private TextView tvContent;

    public PrivacyDialog(Context context) {
        super(context);
        this.mContext = context;
    }


    @Override
    protected void onCreate() {
        super.onCreate();

        tvYes = findViewById(R.id.btnKnow);
        tvCancel = findViewById(R.id.btnCancel);
        tvContent = findViewById(R.id.tvContent);

        tvYes.setOnClickListener(view -> dismissPop.ok());
        tvCancel.setOnClickListener(view -> dismissPop.cancel());

        SpannableStringBuilder builder = new SpannableStringBuilder();
        String content = "\t\t\t感谢您对本产品的支持，在此将向您告知产品使用过程当中，产品可以提供的各项服务以及可能收集的信息和数据，以确保您的权益得到充分的保障。\n" +
                "\n" +
                "我们承诺：\n" +
                "\n" +
                "1、我们会严格按照《网络安全法》、《信息网络传播保护条例》等保护您的个人信息。\n" +
                "\n" +
                "2、如果未经您的授权，我们不会使用您的个人信息用于您未授权的其它途径或目的。\n" +
                "\n" +
                "在使用本产品之前，请您阅读本产品相关的《用户协议》和《隐私政策》，点击“同意”表示您已经完全清楚并接受各条款。";
        builder.append(content);
        // Each range gets its own span object because one span instance can only be attached to
        // one range of a Spannable; setting it again just moves it.
        ForegroundColorSpan userAgreementColor = new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorBtnMain));
        ForegroundColorSpan privacyPolicyColor = new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorBtnMain));
        // Each range runs from the first occurrence of the bracketed title to 6 characters past
        // it, which is the title's length including its 《 and 》 brackets. If either title is
        // removed from the text, indexOf returns -1 and setSpan rejects the range.
        builder.setSpan(userAgreementColor, builder.toString().indexOf("《用户协议》"), builder.toString().indexOf("《用户协议》") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(privacyPolicyColor, builder.toString().indexOf("《隐私政策》"), builder.toString().indexOf("《隐私政策》") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(userAgreementSpan, builder.toString().indexOf("《用户协议》"), builder.toString().indexOf("《用户协议》") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(privacyPolicySpan, builder.toString().indexOf("《隐私政策》"), builder.toString().indexOf("《隐私政策》") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContent.setText(builder);
        // LinkMovementMethod is what makes the ClickableSpans react to taps; without it the titles
        // would only be colored.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Both spans are created in field initializers, so they exist before onCreate attaches them.
     * mContext is read only at click time.
     */
    ClickableSpan userAgreementSpan = new ClickableSpan() {

        @Override
        public void onClick(@NonNull View view) {
            WebActivity.start(mContext, "用户协议", "http://api.provider.example/appManage/app/article" +
                    "/u/protocolInfo?protocolId=16f075b54f914a6c80c0a08df8ebfbba");
        }
    };

    ClickableSpan privacyPolicySpan = new ClickableSpan() {

        @Override
        public void onClick(@NonNull View view) {
            WebActivity.start(mContext, "隐私协议", "http://api.provider.example/appManage/app/article" +
                    "/u/protocolInfo?protocolId=c24844cc5f604cc3893d62405b62b7f8");
        }
    };

    public void setDismissPop(OnDismissPop dismissPop) {
        this.dismissPop = dismissPop;
    }

    public interface OnDismissPop {
        void ok();

        void cancel();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_privacy_layout;
    }
}
