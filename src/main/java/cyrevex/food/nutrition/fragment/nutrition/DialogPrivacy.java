/*
 * Shows the privacy policy in a no-title dialog and records when the user accepts it. setupViews
 * assembles the body as one spannable string with two tappable spans, each opening a web page
 * through an ACTION_VIEW intent. It also sets a link movement method so those spans react to taps.
 * Accepting writes a marker to shared preferences and then closes after 300 ms, while refusing
 * only closes after 300 ms.
 */
package cyrevex.food.nutrition.fragment.nutrition;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import cyrevex.food.nutrition.R;

public class DialogPrivacy extends DialogFragment {

    private View mRootView;
    private final Handler mHandler = new Handler();
    private float totalHeight;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View root = inflater.inflate(R.layout.dialog_privacy,container,false);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mRootView = view;
        setupViews();
    }

    private void setupViews() {

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("(可上下滑动)" + "\n"
                + "开发者：李明" + "\n"
                + "更新日期：2022-04-30" + "\n"
                + "生效时间：2022-04-30" + "\n"
                + "\n"
                + "食物书应用重视您的隐私安全，使用中并没有收集您个人信息。\n"
                + "仅在捐赠功能处有使用华为应用内支付SDK，在进行应用内支付时，您会和华为应用内支付SDK进行交互，期间的数据隐私安全遵循");
        // Taken before the append, so the span below starts exactly at the appended text.
        int at = builder.length();
        builder.append("华为用户隐私政策");
        // Covers the range from at to the new end, i.e. only the text just appended.
        // EXCLUSIVE_EXCLUSIVE keeps the "。" appended right after it out of the span.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Hands the address to whatever app handles a view intent for it.
                startActivity(new Intent("android.intent.action.VIEW",Uri.parse("https://developer.huawei.com/consumer/cn/doc/76411906")));
            }
        },at,builder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("。\n" +
                "应用默认不开启任何权限，在使用分享功能时，会需要将生成的截图暂存手机外部存储中，这时会请求您的许可。\n" +
                "您有任何疑问可发邮件至contact@mail.example咨询。\n" +
                "\n" +
                "第三方SDK说明：\n" +
                "SDK名称：华为联运应用SDK\n" +
                "SDK提供方：华为软件技术有限公司\n" +
                "SDK收集的个人信息：华为帐号、订单号、购买信息\n" +
                "SDK使用目的：进行应用内支付\n" +
                "SDK隐私政策：");
        // The same pattern again: the second span covers only the address text appended next.
        int at2 = builder.length();
        builder.append("https://developer.huawei.com/consumer/cn/doc/HMSCore-Guides/sdk-data-security-0000001050044906");
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                startActivity(new Intent("android.intent.action.VIEW",Uri.parse("https://developer.huawei.com/consumer/cn/doc/HMSCore-Guides/sdk-data-security-0000001050044906")));
            }
        },at2,builder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        Display v = getActivity().getWindowManager().getDefaultDisplay();
        Point p = new Point();
        v.getSize(p);
        totalHeight = 1.0f*p.y;

        TextView title = mRootView.findViewById(R.id.dialog_title);
        TextView contents = mRootView.findViewById(R.id.dialog_contents);
        AppCompatButton ok = mRootView.findViewById(R.id.dialog_ok);
        AppCompatButton refuse = mRootView.findViewById(R.id.dialog_refuse);
        title.setText("食物书隐私政策");
        // The SPANNABLE buffer type keeps the clickable spans attached to the displayed text.
        contents.setText(builder, TextView.BufferType.SPANNABLE);
        // Without a link movement method, the ClickableSpans would not receive taps.
        contents.setMovementMethod(LinkMovementMethod.getInstance());
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written at once, before the delayed dismiss is even scheduled.
                preferenceLog();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 300);
            }
        });
        // Refusing writes nothing, so no acceptance marker is stored.
        refuse.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               mHandler.postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       dismiss();
                   }
               }, 300);
           }
        });


    }

    /**
     * The preferences file and the key share one name, and the value stored is "done". apply
     * updates memory at once and writes to disk in the background.
     */
    private void preferenceLog(){
        SharedPreferences prefs = getContext().getSharedPreferences("PRIVACY_V_1_8_2",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PRIVACY_V_1_8_2","done");
        editor.apply();
    }

    private class ViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
        @Override
        public void onGlobalLayout() {
            TextView contents = mRootView.findViewById(R.id.dialog_contents);
            float screenScale = (1.0f*contents.getMeasuredHeight())/(1.0f*totalHeight);
            int textSize = (int) (contents.getTextSize()/getResources().getDisplayMetrics().scaledDensity);

            if(screenScale >= 0.65f //内容占屏幕高度65%及以上时缩小字体
                && textSize > 13) {
                textSize--;
                contents.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
            }else {
                contents.setVisibility(View.VISIBLE);
            }
        }
    }
}
