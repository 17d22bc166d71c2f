package co.garralia.android.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import co.garralia.android.R
import co.garralia.android.drawable.Avatar
import co.garralia.android.pref.Prefs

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
        // Hidden here and shown again in onDestroyView, so the icon is back whenever this view is
        // gone.
        mainActivity?.hideSettingsIcon()
        mainActivity?.let { act ->
            act.merchant?.let {
                requireView().findViewById<TextView>(R.id.tvSettingsMerchant).text = it.name
            }
            // The avatar, name, email and activity title are filled only when a user is present.
            // Otherwise the layout's defaults stay.
            act.user?.let { user ->
                Avatar.create(user, requireView().findViewById<ImageView>(R.id.ivGuest), 70, requireContext().getColor(R.color.indigo))
                requireView().findViewById<TextView>(R.id.tvSettingsName).text = user.name
                requireView().findViewById<TextView>(R.id.tvSettingsEmail).text = user.email
                // The activity title follows the user's name while this screen is shown.
                act.setTitle(user.name)
            }
            requireView().findViewById<RelativeLayout>(R.id.layoutToc).setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(getString(R.string.tos_link)) }) }
            requireView().findViewById<RelativeLayout>(R.id.layoutPrivacy).setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(getString(R.string.privacy_link)) }) }
        }
        // Version name and version code
        requireView().findViewById<TextView>(R.id.tvSettingsCopyright).text = String.format(getString(R.string.copyright), "0.0.19", 19)
        requireView().findViewById<RelativeLayout>(R.id.layoutLogout).setOnClickListener { mainActivity?.logout() }
        // The switch state is set before the listener is attached, so loading the saved value does
        // not write it back to Prefs.
        requireView().findViewById<Switch>(R.id.switchPush).isChecked = Prefs.getPushNotificationsEnabled()
        requireView().findViewById<Switch>(R.id.switchPush).setOnCheckedChangeListener { _, isChecked ->
            Prefs.setPushNotificationsEnabled(isChecked)
        }
    }

    override fun onDestroyView() {
        mainActivity?.showSettingsIcon()
        super.onDestroyView()
    }

}
