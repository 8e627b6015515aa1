/*
 * Checks the card form a student opens from drawer item 6. One test saves a valid card and sees it
 * shown back; the other submits repeatedly, fixing one field at a time, so each error appears in
 * turn and no card is saved. Both keep the logged-in home screen in a field.
 */
package com.lorlenor.activity;

import android.view.View;
import android.widget.Spinner;

import com.lorlenor.R;
import com.lorlenor.StudentTestCase;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CardDetailActivityTest extends StudentTestCase {

    private HomeActivity home;

    /**
     * Returns the form the app opens after the add-credit button; home must be set before this is
     * called.
     */
    private CardDetailActivity fromPayment() {
        openDrawerItem(home, 6);
        click(home, R.id.btAddCredit);
        return next(CardDetailActivity.class);
    }

    /**
     * Each call presses pay again, so the error checked is the first field still wrong at that
     * point.
     */
    private void assertError(CardDetailActivity form, int view, String message) {
        click(form, R.id.tv_pay_now);
        assertEquals(View.VISIBLE, form.findViewById(view).getVisibility());
        assertEquals(message, text(form, view));
    }

    @Test
    public void addACardFromPaymentAndSeeIt() {
        String sid = student("stella");
        home = home("stella");
        CardDetailActivity form = fromPayment();
        fillCard(form, "5555555555554444");
        click(form, R.id.tv_pay_now);
        waitForToast("Card details successfully added");
        assertTrue(form.isFinishing());
        assertEquals("Mastercard", call("cardInfo", "sid", sid).get("card_type").getAsString());
        openDrawerItem(home, 6);
        waitUntil("card", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return home.findViewById(R.id.llCardDetail).getVisibility() == View.VISIBLE;
            }
        });
        // Only the last four digits are shown, after twelve stars.
        assertEquals("************4444", text(home, R.id.tvNumber));
        assertEquals(R.drawable.master_card, image(home.findViewById(R.id.ivCard)));
    }

    @Test
    public void formChecksEachFieldInTurn() {
        String sid = student("stella");
        home = home("stella");
        CardDetailActivity form = fromPayment();
        assertError(form, R.id.tv_error_card_no, "*Please enter card number");
        // This number differs from the accepted one only in its last digit, and it is rejected as
        // invalid.
        type(form, R.id.et_card_number, "4111111111111112");
        assertError(form, R.id.tv_error_card_no, "*Please enter valid card number");
        type(form, R.id.et_card_number, "4111111111111111");
        assertError(form, R.id.tv_error_card_name, "*Please enter card holder's name");
        type(form, R.id.et_card_name, "Stella Stone");
        assertError(form, R.id.tv_error_exp_date, "*Please select month");
        // Spinner position 11 shows month 12, and below, position 14 shows year 40, as in
        // fillCard.
        click(form, R.id.fl_select_month);
        ((Spinner) form.findViewById(R.id.sp_select_month)).setSelection(11, false);
        waitForText(form, R.id.tv_months, "12");
        assertError(form, R.id.tv_error_exp_date, "*Please select year");
        click(form, R.id.fl_select_year);
        ((Spinner) form.findViewById(R.id.sp_select_year)).setSelection(14, false);
        waitForText(form, R.id.tv_year, "40");
        assertError(form, R.id.tv_error_date_cvv, "*Please enter cvv");
        type(form, R.id.et_cvv, "12");
        assertError(form, R.id.tv_error_date_cvv, "*Please enter valid cvv number");
        // Lets pending work finish, so the check below would catch a card saved despite the
        // errors.
        idle();
        assertEquals("No card added", call("cardInfo", "sid", sid).get("responseMessage").getAsString());
    }
}
