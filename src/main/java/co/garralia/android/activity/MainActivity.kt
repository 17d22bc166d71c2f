/*
 * Hosts the signed-in screens in one fragment container and holds the current merchant and user.
 * Three view models feed it: an account result passes its id to the user view model, an
 * invalid-access flag logs out, and each new merchant opens the conversations screen. Switching
 * merchant saves the id, shows a loading dialog and asks the merchant view model. The dialog hides
 * when the conversations screen opens.
 */
package co.garralia.android.activity

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import co.garralia.android.R
import co.garralia.android.api.AblyClient
import co.garralia.android.fragment.ConversationsFragment
import co.garralia.android.fragment.GuestInfoFragment
import co.garralia.android.fragment.MerchantsFragment
import co.garralia.android.fragment.MessagesFragment
import co.garralia.android.fragment.SettingsFragment
import co.garralia.android.model.Account
import co.garralia.android.model.Conversation
import co.garralia.android.model.Merchant
import co.garralia.android.model.User
import co.garralia.android.pref.Prefs
import co.garralia.android.util.Constants
import co.garralia.android.viewmodel.AccountViewModel
import co.garralia.android.viewmodel.MerchantViewModel
import co.garralia.android.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.activity_main.*
import timber.log.Timber

class MainActivity: BaseActivity() {

    /**
     * Written only by the merchant observer and by setupViewModels, which copies the view model's
     * current value.
     */
    var merchant: Merchant? = null
        private set

    /**
     * Filled from the user view model once the account id has been passed to it, and null until
     * then.
     */
    var user: User? = null
        private set

    private lateinit var accountViewModel: AccountViewModel
    private lateinit var merchantViewModel: MerchantViewModel
    private lateinit var userViewModel: UserViewModel
    /**
     * Shown by switchMerchant and hidden when the conversations screen opens or the activity
     * pauses. It is dismissed on destroy.
     */
    private lateinit var dialog: ProgressDialog
    var settingsOptionItem: MenuItem? = null

    private val accountObserver = object: Observer<Account> {
        override fun onChanged(account: Account?) {
            // A null account is skipped. Otherwise its id goes to the user view model, whose user
            // result reaches userObserver.
            account?.let { userViewModel.setId(it.id) }
        }
    }

    private val accountNotValidObserver = object: Observer<Boolean> {
        override fun onChanged(accessInvalid: Boolean?) {
            // Only an explicit true logs out; false and null leave the session as it is.
            if (accessInvalid == true) logout()
        }
    }

    private val userObserver = object: Observer<User> {
        override fun onChanged(user: User?) {
            // A null user also clears the stored one.
            this@MainActivity.user = user
            user?.let { Timber.tag("user").d(it.firstName) }
        }
    }

    /**
     * A null merchant is ignored, and so is the one a recreated activity already holds. Each other
     * merchant replaces the stored one and opens a new conversations screen.
     */
    private val merchantObserver = object: Observer<Merchant> {
        override fun onChanged(m: Merchant?) {
            m?.takeIf { it !== merchant }?.let {
                this@MainActivity.merchant = it
                showConversationsFragment()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A recreated activity restores no fragments: the stored merchant or the list opens below,
        // as at a start, so no screen is there twice.
        super.onCreate(null)
        setContentView(R.layout.activity_main)
        AblyClient.setup(this)
        dialog = ProgressDialog(this)
        dialog.setTitle(R.string.loading)
        setupViewModels()

        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            supportFragmentManager.popBackStack()
        }

        supportActionBar?.title = getString(R.string.app_name)
        // When the last pushed screen is popped, the up arrow is hidden. If no fragment carrying
        // the merchants list's tag remains, the list is added again so the container does not stay
        // empty.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount > 0) {
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
            } else {
                supportActionBar?.setDisplayHomeAsUpEnabled(false)
                if (supportFragmentManager.findFragmentByTag("javaClass") == null) {
                    showMerchantsFragment()
                }
            }
        }

        // A saved merchant id resumes that merchant at start. Without one, the user picks from the
        // merchants list.
        if (Prefs.getMerchantId().isNotEmpty()) {
            switchMerchant(Prefs.getMerchantId())
        } else {
            showMerchantsFragment()
        }
    }

    override fun onPause() {
        // Hidden here so it does not stay on screen while paused; onDestroy dismisses it for good.
        dialog.hide()
        super.onPause()
    }

    override fun onDestroy() {
        dialog.dismiss()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        // The settings entry is taken as the first menu item. It stays null until the menu is
        // created, so showSettingsIcon and hideSettingsIcon do nothing before that.
        settingsOptionItem = menu?.getItem(0)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the settings entry is handled here; the superclass still receives every item,
        // including that one.
        if (item?.itemId == R.id.menuSettings) {
            showSettingsFragment()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onNewIntent(intent: Intent?) {
        Timber.tag(Constants.ONESIGNAL).d("new intent")
        // Switches only when a saved id exists and differs from the merchant held, so repeating
        // the current merchant does not reload it.
        if (Prefs.getMerchantId().isNotEmpty()) {
            if (merchant == null || merchant!!.id != Prefs.getMerchantId()) {
                switchMerchant(Prefs.getMerchantId())
            }
        }
        super.onNewIntent(intent)
    }

    private fun showMerchantsFragment() {
        val fragment =
            MerchantsFragment.newInstance()
        // Added rather than replaced or pushed on the back stack, so it stays as the base screen
        // under the pushed ones.
        supportFragmentManager
            .beginTransaction()
            .add(R.id.frameFragments, fragment, "javaClass")
            .commit()
    }

    private fun showConversationsFragment() {
        // Runs when a new merchant arrives, so this closes the loading dialog opened by
        // switchMerchant.
        dialog.hide()
        if (supportFragmentManager.findFragmentById(R.id.frameFragments) is ConversationsFragment) {
            Timber.d("same fragment")
        }
        val fragment =
            ConversationsFragment.newInstance()
        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
            .replace(R.id.frameFragments, fragment)
            .addToBackStack("javaClass")
            .commit()
    }

    fun showMessagesFragment(conversation: Conversation) {
        val fragment = MessagesFragment.newInstance(conversation)
        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
            .replace(R.id.frameFragments, fragment)
            .addToBackStack("javaClass")
            .commit()
    }

    fun showSettingsFragment() {
        val fragment =
            SettingsFragment.newInstance()
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.frameFragments, fragment)
            .addToBackStack("javaClass")
            .commit()
    }

    fun showGuestInfoFragment(user: User) {
        val fragment = GuestInfoFragment.newInstance(user)
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.frameFragments, fragment)
            .addToBackStack("javaClass")
            .commit()
    }

    fun switchMerchant(id: String) {
        // The id is saved before loading, so a later start or new intent resumes this merchant.
        Prefs.setMerchantId(id)
        dialog.show()
        merchantViewModel.setId(id)
    }

    fun logout() {
        // After Prefs.logout, the login screen replaces this activity, so back does not return
        // here.
        Prefs.logout()
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    fun setTitle(title: String) {
        supportActionBar?.title = title
    }

    fun showSettingsIcon() {
        settingsOptionItem?.isVisible = true
    }

    fun hideSettingsIcon() {
        settingsOptionItem?.isVisible = false
    }

    private fun setupViewModels() {
        // All three view models are scoped to this activity and are kept across recreation
        // together with their last results.
        accountViewModel =
            ViewModelProviders.of(this)
                .get(AccountViewModel::class.java)
        accountViewModel.getMyAccount().observe(this, accountObserver)
        accountViewModel.getAccountNotValid().observe(this, accountNotValidObserver)

        userViewModel =
            ViewModelProviders.of(this)
                .get(UserViewModel::class.java)
        userViewModel.getUser().observe(this, userObserver)

        merchantViewModel =
            ViewModelProviders.of(this)
                .get(MerchantViewModel::class.java)
        // A recreated activity holds the merchant it had, which its observer then skips.
        merchant = merchantViewModel.getMerchant().value
        merchantViewModel.getMerchant().observe(this, merchantObserver)
    }
}
