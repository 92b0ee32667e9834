/*
 * Holds the steps the money tests share: logon, then a drawer row picked by its title, and from
 * the account row on to the deposit screen. pick finds the row by the title's index in the side
 * menu's string array, so that array and the menu rows must be in the same order. Other helpers
 * drain the activities a screen started, register the billing service so the app can bind it, and
 * poll a screen for a text.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import java.util.Arrays;

import org.robolectric.android.controller.ActivityController;

/**
 * The user's way to the money screens: logon, then the drawer's account row (the account for an
 * inhabitant, the "become inhabitant" page for a guest). The app keeps its session for the life of
 * the process, so each money test class logs on once.
 */
final class MoneyDriver {

    /**
     * The account row leads to the account for an inhabitant and to the membership page for a
     * guest.
     */
    static MainDrawerActivity openAccount(String name, String password) throws Exception {
        return openRow(name, password, R.string.sidebar_account_management);
    }

    /** Logs the user on and picks the drawer row of that title, as the user does. */
    static MainDrawerActivity openRow(String name, String password, int title) throws Exception {
        ActivityController<MainDrawerActivity> main = AppDriver.logOn(name, password);
        // The assertion stops the test at logon rather than at a null inside pick.
        assertNotNull(main);
        return pick(main.get(), title);
    }

    /** Picks the drawer row of that title. */
    static MainDrawerActivity pick(MainDrawerActivity drawer, int title) {
        ListView rows = (ListView) drawer.findViewById(R.id.left_drawer);
        // The position is the title's index in the side menu's entries; indexOf gives -1 for a
        // title not among them.
        int position = Arrays.asList(drawer.getResources().getStringArray(R.array.side_menu_entries))
                .indexOf(drawer.getString(title));
        // performItemClick needs no real row view, so null is passed, and the id is the position.
        rows.performItemClick(null, position, position);
        // Idling the main looper runs the work the click posted before the drawer is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return drawer;
    }

    /** anna's account screen, Pay: the deposit screen. */
    static DepositActivity openDeposit() throws Exception {
        MainDrawerActivity drawer = openAccount("anna", "anna123");
        drawer.findViewById(R.id.select_payment_pay_button).performClick();
        ActivityController<DepositActivity> deposit = AppDriver.follow(drawer, DepositActivity.class);
        assertNotNull(deposit);
        return deposit.get();
    }

    /** Whether the activity started a screen of that action or class (the started screens are used up). */
    static boolean started(Activity from, String actionOrClass) {
        android.content.Intent next;
        boolean found = false;
        // Each getNextStartedActivity call removes one recorded intent, and the loop drains them
        // all, so a second call for the same activity finds nothing.
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            // An implicit intent matches by its action and an explicit one by its component's
            // class name; intents without a component can only match by action.
            found |= actionOrClass.equals(next.getAction())
                    || (next.getComponent() != null && actionOrClass.equals(next.getComponent().getClassName()));
        }
        return found;
    }

    /**
     * Puts the billing stand-in on the device as the Play store's billing service, so that the
     * app's own binding finds it. It answers unpaid; only the test's own calls offer or grant.
     */
    static com.android.vending.billing.InAppBillingStandIn wireBilling() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.Intent bind = new android.content.Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.serviceInfo = new android.content.pm.ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        // Registers a resolve info for this exact action and package, so a query for the bind
        // intent finds a service.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        com.android.vending.billing.InAppBillingStandIn service = new com.android.vending.billing.InAppBillingStandIn();
        // Binding this intent then connects to the returned object, which the test keeps in order
        // to offer products.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new android.content.ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), service);
        return service;
    }

    /**
     * Polls the activity's texts until one equals the given text exactly.
     */
    static boolean shows(Activity activity, String text) throws InterruptedException {
        return AppDriver.waitFor(() -> AppDriver.texts(activity.getWindow().getDecorView()).contains(text));
    }
}
