/*
 * Fills the settings screen from the hosting activity's merchant and user, and wires up the legal
 * links, logout and the push-notification switch. onViewCreated hides the activity's settings icon
 * and onDestroyView shows it again, so the icon is hidden only while this view exists. The push
 * switch starts from a stored preference and writes every toggle back to it.
 */
package co.garralia.android.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.garralia.android.R
import co.garralia.android.drawable.Avatar
import co.garralia.android.pref.Prefs

import kotlinx.android.synthetic.main.fragment_settings.*

class SettingsFragment: BaseFragment() {

    companion object {

        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root: View = inflater.inflate(R.layout.fragment_settings, container, false)
        super.onCreateView(inflater, container, savedInstanceState)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is paired with showSettingsIcon in onDestroyView. Removing either call would leave
        // the icon hidden, or visible on its own screen.
        mainActivity?.hideSettingsIcon()
        mainActivity?.let { act ->
            act.merchant?.let {
                tvSettingsMerchant.text = it.name
            }
            act.user?.let { user ->
                Avatar.create(user, ivGuest, 70, requireContext().getColor(R.color.indigo))
                tvSettingsName.text = user.name
                tvSettingsEmail.text = user.email
                // The activity title shows the user's name while this screen is open.
                act.setTitle(user.name)
            }
            // Each link opens the URL from a string resource with ACTION_VIEW, so the system
            // chooses which app handles it.
            layoutToc.setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(getString(R.string.tos_link)) }) }
            layoutPrivacy.setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(getString(R.string.privacy_link)) }) }
        }
        // Version name and version code
        tvSettingsCopyright.text = String.format(getString(R.string.copyright), "0.0.19", 19)
        layoutLogout.setOnClickListener { mainActivity?.logout() }
        // The stored value is applied before the listener is attached, so setting the initial
        // state does not write it back to Prefs.
        switchPush.isChecked = Prefs.getPushNotificationsEnabled()
        switchPush.setOnCheckedChangeListener { _, isChecked ->
            Prefs.setPushNotificationsEnabled(isChecked)
        }
    }

    override fun onDestroyView() {
        mainActivity?.showSettingsIcon()
        super.onDestroyView()
    }

}
