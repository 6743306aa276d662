/*
 * Runs the one-day trial in virtual time. A TestScheduler replaces the computation scheduler, so a
 * day passes at once, and the main looper is idled after each step so that posted LiveData values
 * arrive.
 */
package billing.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import billing.service.BillingRepository;
import billing.service.TrialManager;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionViewModelTest {

    @After
    public void resetSchedulers() {
        // Puts back the real schedulers, so the test clock does not leak into later tests in the
        // same JVM.
        RxJavaPlugins.reset();
    }

    @Test
    public void oneDayTrialGivesPremiumOnceAndEndsAfterADay() {
        TestScheduler clock = new TestScheduler();
        // Set before the model is made, so whatever computation scheduler it obtains is the test
        // clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        SubscriptionViewModel model = new SubscriptionViewModel(BillingRepository.getInstance(RuntimeEnvironment.getApplication()));
        LiveData<Boolean> purchased = model.getPurchased();
        // Observing keeps the LiveData active for the whole test.
        purchased.observeForever(value -> { });

        // Unpaid: no premium before the trial.
        assertEquals(Boolean.FALSE, purchased.getValue());

        // TrialManager starts empty because the test Application resets its statics, so this
        // refresh starts the trial.
        model.refreshTrial();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, purchased.getValue());
        assertFalse("a trial starts only once", TrialManager.getInstance().startTrial());

        // Exactly one day of virtual time must end the trial; after that, a refresh neither
        // restores premium nor counts as a started trial.
        clock.advanceTimeBy(1, TimeUnit.DAYS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, purchased.getValue());
        assertFalse(TrialManager.getInstance().isTrialRunning());
        model.refreshTrial();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, purchased.getValue());
        assertFalse(TrialManager.getInstance().hasTrialStarted());
    }
}
