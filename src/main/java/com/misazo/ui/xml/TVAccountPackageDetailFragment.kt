/*
 * Shows one registered package as a dialog with its name, subtitle, expiry and a list of benefits,
 * plus a close button. The package travels as JSON in the fragment arguments and is decoded lazily
 * on first read. onCreateView inflates the layout and hands it to setupUI, which fills every view
 * from that decoded package, while onCreateDialog separately clears the window background.
 */
package com.misazo.ui.xml

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.misazo.data.config.util.AppLanguage
import com.misazo.data.profile.data.model.PackageRegistered
import com.misazo.ui.R
import com.misazo.ui.util.ViewUtil
import com.misazo.ui.util.datetime.DateTimeUtils
import com.misazo.ui.xml.adapter.TVPackageBenefitsAdapter
import timber.log.Timber

class TVAccountPackageDetailFragment : DialogFragment {

    // The package is kept in the arguments, so a dialog the framework re-creates still shows it.
    private val parentActivity: Activity get() = requireActivity()
    /**
     * Decoded once on first access and cached for the fragment's lifetime; requireArguments throws
     * if the no-argument constructor was used and no arguments were set afterwards.
     */
    private val packageRegister: PackageRegistered by lazy {
        Gson().fromJson(requireArguments().getString("packageRegister"), PackageRegistered::class.java)
    }

    constructor() : super()

    /**
     * The package must be given through this constructor before the view is created, because
     * setupUI reads it; the dialog draws on the activity it is shown in.
     */
    constructor(activity: Activity, packageRegister: PackageRegistered) : this() {
        // Gson writes the package to a JSON string so it fits in a Bundle; the fragment later
        // works on a decoded copy, so changes made to the caller's object after this point are not
        // seen.
        arguments = Bundle().apply { putString("packageRegister", Gson().toJson(packageRegister)) }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment

        val view = inflater.inflate(R.layout.fragment_tv_account_package_detail, container, false)
        // Reading packageRegister here triggers the lazy decode before setupUI uses it.
        Timber.d("TVAccountPackageDetailFragment packageRegister : $packageRegister")
        setupUI(view)
        return view
    }

    private fun setupUI(view: View) {
        val nameTextView = view.findViewById<AppCompatTextView>(R.id.tv_package_name_text_view)
        val detailTextView = view.findViewById<AppCompatTextView>(R.id.tv_package_detail_text_view)
        val expireTextView = view.findViewById<AppCompatTextView>(R.id.tv_package_expire_text_view)
        val benefitsTextView = view.findViewById<AppCompatTextView>(R.id.tv_package_benefits_text_view)
        // Get Benefits recyclerView
        val benefitsRecyclerView = view.findViewById<RecyclerView>(R.id.tv_package_benefits_recycler_view)
        val closeButton = view.findViewById<Button>(R.id.tv_close_button)
        closeButton.typeface = ResourcesCompat.getFont(requireContext(), R.font.notosans)
        // Focus starts on the close button, so it is the first control a key press reaches.
        closeButton.requestFocus()
        ViewUtil.setStrokeRadiusForView(closeButton, requireActivity(), 8.0f, R.color.orange_EB3606, R.color.white, 1)

        val packageElement = packageRegister.packageElement
        // A missing packageElement leaves name and subtitle as empty text rather than null.
        val name = packageElement?.name ?: ""
        nameTextView.text = name
        val subtitle = packageElement?.displaySubtitle ?: ""
        detailTextView.text = subtitle
        // Any " - " separator in the formatted date becomes a single space; a null expiry or a
        // null formatted result leaves the expiry view empty.
        val expires = packageRegister.expiresAt?.let {
            DateTimeUtils.convertToDisplayDateTime(it, AppLanguage.deviceLanguage)?.replace(" - ", " ")
        }
        expireTextView.text = expires
        benefitsRecyclerView.layoutManager = LinearLayoutManager(parentActivity)
        val benefits = packageElement?.packageCategoryElement?.benefits
        // Only a null list hides the heading and the list; an empty list keeps the heading visible
        // above an empty list.
        if (benefits != null ) {
            benefitsTextView.visibility = View.VISIBLE
            benefitsRecyclerView.adapter = TVPackageBenefitsAdapter(parentActivity, null, benefits)
        } else {
            benefitsRecyclerView.visibility = View.GONE
            benefitsTextView.visibility = View.GONE
        }


        closeButton.setOnClickListener {
            dialog?.dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A transparent window background lets only the inflated layout's own drawing show around
        // the content.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

}
