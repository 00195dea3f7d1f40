/*
 * Hosts four tab fragments in one container and switches among them from a bottom navigation bar
 * by hiding and showing them rather than replacing them, so each tab's views stay attached. On
 * first creation it adds all four under fixed tags; on re-creation it finds them again by those
 * tags and takes the visible one as active. After setup it schedules a privacy dialog while no
 * agreement value is stored. The same stored value gates the donation flow: startInAppPay leads to
 * queryIsReady, then buyItem opens the store's purchase screen, and onActivityResult consumes a
 * successful order. Storage-permission results are routed by request code to a share action on a
 * tab page.
 */
package cyrevex.food.nutrition;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.api.client.Status;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import io.github.muddz.styleabletoast.StyleableToast;

import cyrevex.food.nutrition.donate.PurchaseCallback;
import cyrevex.food.nutrition.fragment.food.FoodSearchFragment;
import cyrevex.food.nutrition.fragment.nutrition.DialogPrivacy;
import cyrevex.food.nutrition.fragment.nutrition.NutritionMainFragment;
import cyrevex.food.nutrition.fragment.observe.ObserveMainFragment;
import cyrevex.food.nutrition.fragment.user.UserMainFragment;

public class MonkeyMain extends AppCompatActivity implements PurchaseCallback, CheckUpdateCallBack {

    public void onMarketInstallInfo(Intent intent) {

    }

    public void onMarketStoreError(final int i) {

    }

    public void onUpdateInfo(Intent intent) {

    }

    public void onUpdateStoreError(int i) {

    }

    /**
     * Same object as getSupportFragmentManager(); set in onCreate so that onPostCreate and the
     * delayed privacy runnable can use it.
     */
    private FragmentManager mFManager;
    private NutritionMainFragment mNutritionFragment;
    private FoodSearchFragment mFoodFragment;
    private ObserveMainFragment mCompareFragment;
    private UserMainFragment mUserFragment;
    /**
     * The fragment now shown. showFragment hides it before showing the target, so onPostCreate
     * must set it before any tab can be tapped.
     */
    private Fragment mActive;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Returning false for an unknown id tells the bar not to mark that item as selected.
            boolean found = true;
            if (item.getItemId() == R.id.navigation_nutrition) {
                // The positions 0 to 3 index inits and are compared with mSelectedPos, so each tab
                // must keep the same number.
                showFragment(mNutritionFragment, 0);
            } else if (item.getItemId() == R.id.navigation_food) {
                showFragment(mFoodFragment, 1);
            } else if (item.getItemId() == R.id.navigation_compare) {
                showFragment(mCompareFragment, 2);
            } else if (item.getItemId() == R.id.navigation_me) {
                showFragment(mUserFragment, 3);
            } else {
                found = false;
            }
            return found;
        }
    };
    /**
     * -1 means no tab has been picked through the bar yet. It is not saved, so after re-creation
     * the first tap always runs a transaction.
     */
    private int mSelectedPos = -1;

    /**
     * Example: the first tap on Foods gives position 1; inits[1] is true, so the switch has no
     * animation and inits[1] becomes false. Later switches to Foods fade, and a second tap on
     * Foods while it is shown returns at once.
     */
    private void showFragment(Fragment target, int position) {
        if (mSelectedPos == position) return;
        mSelectedPos = position;
        FragmentTransaction t;
        if (inits[position]) {
            t = getSupportFragmentManager().beginTransaction();
            inits[position] = false;
        } else {
            t = getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        // Hide and show keep both fragments in the container, so a tab's scroll position and
        // loaded data survive switching.
        t.hide(mActive).show(target).commit();
        mActive = target;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // The fragments themselves are set up in onPostCreate, after the saved state has been
        // restored.
        mFManager = getSupportFragmentManager();
    }

    private boolean initNutrition = true, initFood = true, initObserve = true, initUser = true;
    /**
     * The array takes copies of the four values, so only the array entries change later. The four
     * separate fields keep their starting value. The array is rebuilt as all true on re-creation.
     */
    private boolean[] inits = {initNutrition, initFood, initObserve, initUser};

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Re-created: the restored fragments come back with their hidden state, and the one
            // shown is the tab that the restored bottom bar marks.
            mNutritionFragment = (NutritionMainFragment) mFManager.findFragmentByTag("Nutrition");
            mFoodFragment = (FoodSearchFragment) mFManager.findFragmentByTag("Foods");
            mCompareFragment = (ObserveMainFragment) mFManager.findFragmentByTag("Observation");
            mUserFragment = (UserMainFragment) mFManager.findFragmentByTag("Me");
            // Keeps the last fragment that is not hidden. Every tag must be found, because each
            // element is read.
            for (Fragment f : new Fragment[]{mNutritionFragment, mFoodFragment, mCompareFragment, mUserFragment}) {
                if (!f.isHidden()) mActive = f;
            }
        } else {
            mNutritionFragment = new NutritionMainFragment();
            mFoodFragment = new FoodSearchFragment();
            mCompareFragment = new ObserveMainFragment();
            mUserFragment = new UserMainFragment();
            // Nutrition is added last and left visible, so it is the one tab on show. The tags
            // given here are the ones looked up on re-creation.
            mFManager.beginTransaction()
                    .add(R.id.frag_container, mUserFragment, "Me").hide(mUserFragment)
                    .add(R.id.frag_container, mCompareFragment, "Observation").hide(mCompareFragment)
                    .add(R.id.frag_container, mFoodFragment, "Foods").hide(mFoodFragment)
                    .add(R.id.frag_container, mNutritionFragment, "Nutrition").commit();
            mActive = mNutritionFragment;
        }
        final BottomNavigationView navigation = findViewById(R.id.navigation);
        // Called before the listener is set, so it only marks the item and does not call
        // showFragment. A re-created screen keeps the item its bottom bar restored.
        if (savedInstanceState == null) navigation.setSelectedItemId(R.id.navigation_nutrition);
        // From here on, taps go through showFragment.
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Runs on every creation. The dialog tag check inside the runnable keeps a restored dialog
        // from being shown twice.
        privacyCheck();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void hmsUpdateCheck() {
        AccountAuthParams authParams = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM;
        // init
        JosApps.getJosAppsClient(this).init(new AppParams(authParams));
        // check update
        AppUpdateClient client = JosApps.getAppUpdateClient(this);
        client.checkAppUpdate(this, this);
    }

    private void privacyCheck() {
        // The preference file and the key share one name. A missing key returns the empty default,
        // so the dialog is scheduled on each start until a non-empty value is stored there.
        SharedPreferences pref = getBaseContext().getSharedPreferences("PRIVACY_V_1_8_2", MODE_PRIVATE);
        String s = pref.getString("PRIVACY_V_1_8_2", "");
        if (s.isEmpty()) {
            // The handler binds to the current thread's looper, which is the main thread here, so
            // the runnable may touch fragments.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A re-created screen may have the dialog back already. A screen left within
                    // the delay can't take it; it comes on the next start.
                    if (mFManager.findFragmentByTag("dialog privacy") != null || mFManager.isStateSaved()) return;
                    DialogPrivacy dialog = new DialogPrivacy();
                    FragmentTransaction ft = mFManager.beginTransaction();
                    // Putting the dialog on the back stack lets the back key pop it like any other
                    // transaction.
                    ft.addToBackStack(null);
                    dialog.show(ft, "dialog privacy");
                }
            }, 500);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request codes not listed fall through untouched.
        switch (requestCode) {
            case PERMISSION_EXTERNAL_STORAGE_COMPARE_SHARE:
                permissionCompare(grantResults);
                break;
            case PERMISSION_EXTERNAL_STORAGE_USER_SHARE:
                permissionUser(grantResults);
                break;
            case PERMISSION_EXTERNAL_STORAGE_RECIPE_SHARE:
                permissionRecipe(grantResults);
                break;
            case PERMISSION_EXTERNAL_STORAGE_WECHAT:
                permissionWechat(grantResults);
                break;
        }
    }

    private void permissionWechat(int[] grantResults) {

    }


    private void permissionUser(int[] grantResults) {
        // An empty result array, as from an interrupted request, counts as a denial.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mUserFragment.getAdapter().getUserPage().shareTo();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
            builder.setTitle(R.string.dialog_permission_title);
            builder.setMessage(R.string.dialog_permission_contents);
            builder.setPositiveButton(R.string.dialog_permission_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            // After the denial dialog, the user page's prepared share bitmap is passed to
            // recycleBitmap.
            mUserFragment.getAdapter().getUserPage().recycleBitmap();
        }
    }

    private void permissionRecipe(int[] grantResults) {
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mUserFragment.getAdapter().getCombinePage().shareTo();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
            builder.setTitle(R.string.dialog_permission_title);
            builder.setMessage(R.string.dialog_permission_contents);
            builder.setPositiveButton(R.string.dialog_permission_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            // Same pattern as permissionUser, but on the combine page of the user tab.
            mUserFragment.getAdapter().getCombinePage().recycleBitmap();
        }
    }

    private void permissionCompare(int[] grantResults) {
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Share runs on the compare page of the observe tab; a denial only shows the dialog.
            mCompareFragment.getAdapter().getComparePage().shareTo();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
            builder.setTitle(R.string.dialog_permission_title);
            builder.setMessage(R.string.dialog_permission_contents);
            builder.setPositiveButton(R.string.dialog_permission_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * The four codes must stay distinct so onRequestPermissionsResult routes each result to a
     * single handler.
     */
    public static final int PERMISSION_EXTERNAL_STORAGE_COMPARE_SHARE = 400;
    public static final int PERMISSION_EXTERNAL_STORAGE_RECIPE_SHARE = 300;
    public static final int PERMISSION_EXTERNAL_STORAGE_USER_SHARE = 200;
    public static final int PERMISSION_EXTERNAL_STORAGE_WECHAT = 500;

    @Override
    public void startInAppPay() {
        // Same preference check as privacyCheck: without a stored agreement, the privacy dialog is
        // offered again instead of starting a payment.
        SharedPreferences pref = getBaseContext().getSharedPreferences("PRIVACY_V_1_8_2", MODE_PRIVATE);
        String s = pref.getString("PRIVACY_V_1_8_2", "");
        if (s.isEmpty()) {
            privacyCheck();
        } else {
            StyleableToast.makeText(this, "稍等一下", R.style.Toast).show();
            queryIsReady();
        }
    }

    private void queryIsReady() {
        final AppCompatActivity activity = this;
        // The update check is started together with each readiness query; its results arrive in
        // the CheckUpdateCallBack methods above.
        hmsUpdateCheck();
        // isEnvReady runs asynchronously; the purchase starts only from its success listener, and
        // a failure ends the flow with the exception text shown as a toast.
        Task<IsEnvReadyResult> task = Iap.getIapClient(this).isEnvReady();
        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                buyItem();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Handle the error.
                Log.e("queryIsReady", e.toString());
                StyleableToast.makeText(activity, e.toString(), R.style.Toast).show();
            }
        });
    }

    /**
     * Final with a constant initializer, so it is a compile-time constant and can serve as a case
     * label in onActivityResult.
     */
    final int purchaseCode = 941;

    /**
     * call the createPurchaseIntent API to create a product order.
     */
    private void buyItem() {
        final AppCompatActivity activity = this;
        PurchaseIntentReq req = new PurchaseIntentReq();
        // The unique product ID in the current app.
        req.setProductId("donate.2.yuan");
        // Product type: 0: consumable  1: non-consumable  2: subscription.
        req.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
        // Creating the order is asynchronous too; the store screen opens only from the success
        // listener.
        Task<PurchaseIntentResult> task = Iap.getIapClient(this).createPurchaseIntent(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                // Obtain the payment result.
                Status status = result.getStatus();
                // Without a resolution, nothing opens and the user gets no message.
                if (status.hasResolution()) {
                    try {
                        // The result arrives in onActivityResult() with purchaseCode as request code
                        status.startResolutionForResult(activity, purchaseCode);
                    } catch (IntentSender.SendIntentException exp) {
                        Log.e("buyItem", exp.toString());
                        StyleableToast.makeText(activity, exp.toString(), R.style.Toast).show();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Handle the error.
                Log.e("buyItem", e.toString());
                StyleableToast.makeText(activity, e.toString(), R.style.Toast).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case purchaseCode: {
                // A missing result intent breaks out of the outer switch after logging.
                if (null == data) {
                    Log.e("onActivityResult", "data is null");
                    break;
                }
                // Identify the error or exception during payment by parsing the PurchaseResultInfo object.
                PurchaseResultInfo result = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);
                // Only the success code is acted on; any other code, including a user cancel, is
                // only logged with its message.
                switch (result.getReturnCode()) {
                    case OrderStatusCode.ORDER_STATE_SUCCESS:
                        StyleableToast.makeText(this, "(≧∇≦)/ 吃嘛嘛香！", R.style.Toast).show();
                        try {
                            String inAppPurchaseData = result.getInAppPurchaseData();
                            // The constructor parses the purchase data string as JSON and can
                            // throw, which the catch below turns into a log line and a toast.
                            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                            String purchaseToken = inAppPurchaseDataBean.getPurchaseToken();
                            ConsumeOwnedPurchaseReq consumeOwnedPurchaseReq = new ConsumeOwnedPurchaseReq();
                            consumeOwnedPurchaseReq.setPurchaseToken(purchaseToken);
                            // Consuming the token lets the same consumable item be bought again.
                            // The returned task has no listeners, so the outcome of the consume
                            // call is not reported.
                            Iap.getIapClient(this).consumeOwnedPurchase(consumeOwnedPurchaseReq);
                        } catch (Exception e) {
                            Log.e("purchase", e.toString());
                            StyleableToast.makeText(this, e.toString(), R.style.Toast).show();
                        }
                        break;
                    default:
                        Log.e("purchase", result.getReturnCode() + ": " + result.getErrMsg());
                        break;
                }
            }
            break;
            default:
                break;
        }

    }
}
