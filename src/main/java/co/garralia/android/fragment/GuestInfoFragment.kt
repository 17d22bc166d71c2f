/*
 * Shows one user's name, email and phone in editable fields and saves edits through a view model.
 * The user arrives in the fragment arguments, put there by the companion factory, and is then kept
 * current by the view model's user LiveData, whose observer replaces it and refills the fields.
 * Fields are first filled once the view exists, with the phone field formatting as it is typed.
 * Choosing the save menu item checks the fields, hands them to the view model and leaves the
 * screen.
 */
package co.garralia.android.fragment

import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import co.garralia.android.R
import co.garralia.android.model.User
import co.garralia.android.util.Constants
import co.garralia.android.viewmodel.UserViewModel

import kotlinx.android.synthetic.main.fragment_info.*

class GuestInfoFragment : BaseFragment() {

    // LiveData delivers to this observer only while the fragment is started, which comes after
    // onViewCreated, so the synthetic views it writes to exist by then.
    private val userObserver = Observer<User> {
        this@GuestInfoFragment.user = it
        updateFields()
    }

    private lateinit var userViewModel: UserViewModel
    lateinit var user: User

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // With no user in the arguments the cast throws, so instances must come from newInstance.
        this.user = this.arguments?.getParcelable<User>(Constants.USER) as User
        // Scoped to this fragment, so the view model is not shared with other fragments of the
        // activity.
        this.userViewModel = ViewModelProviders.of(this@GuestInfoFragment).get(UserViewModel::class.java)
        this.userViewModel.getUser().observe(this@GuestInfoFragment, userObserver)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_info, container, false)
        super.onCreateView(inflater, container, savedInstanceState)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The formatter is attached before updateFields, so the phone number set from the user is
        // formatted too.
        etInfoPhone.addTextChangedListener(PhoneNumberFormattingTextWatcher())
        this.updateFields()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_guest, menu)
        mainActivity?.hideSettingsIcon()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuSaveGuest -> this.update()
        }
        // Save is handled above, yet the result still comes from the superclass, which reports the
        // item as not consumed.
        return super.onOptionsItemSelected(item)
    }

    private fun updateFields() {
        // The name is split at its first whitespace character. "Ana Maria Ruiz" gives first "Ana"
        // and last "Maria Ruiz". A one-word name gives a null last name, which leaves that field
        // empty.
        val name = this@GuestInfoFragment.user.name.split("\\s".toRegex(), 2)
        val firstName = name.getOrNull(0)
        val lastName = name.getOrNull(1)

        tvInfoName.text = user.name
        etInfoFirst.setText(firstName)
        etInfoLast.setText(lastName)
        etInfoEmail.setText(user.email)
        etInfoPhone.setText(user.phoneNumber)
    }

    override fun onResume() {
        super.onResume()
        // The title is set from the name held at resume; a later LiveData update refills the
        // fields but not the title.
        mainActivity?.setTitle(this.user.name)
    }

    private fun update() {
        val firstName = etInfoFirst.text?.toString()
        val lastName = etInfoLast.text?.toString()
        val email = etInfoEmail.text?.toString()
        val phone = etInfoPhone.text?.toString()

        // Last name may be empty, but first name, email and phone must all be filled in before the
        // view model is asked to update. Only an update closes the form.
        if (firstName.isNullOrEmpty() || email.isNullOrEmpty() || phone.isNullOrEmpty()) {
            // Throws if the fragment is no longer attached to a context.
            val dialog = AlertDialog.Builder(this.context!!)
                    .setMessage(R.string.error_all_fields)
                    .setNeutralButton(R.string.ok) { _, _ ->
                    }
            dialog.show()
        } else {
            // lastName is passed as read, so it may be empty or null.
            this.userViewModel.update(
                    first = firstName,
                    last = lastName,
                    email = email,
                    phone = phone,
                    user = user
            )
            // The screen closes as soon as the update is requested, without waiting for any result
            // from the view model.
            this.fragmentManager?.popBackStack()
        }
    }

    companion object {

        fun newInstance(user: User): GuestInfoFragment {
            val fragment = GuestInfoFragment()
            val bundle = Bundle()
            bundle.putParcelable(Constants.USER, user)
            fragment.arguments = bundle
            return fragment
        }
    }
}
