/*
 * Shows the signed-in account's profile on a TV settings screen: name, mobile and email text, a
 * Leanback grid of registered packages, a horizontal list of add-on packages, and a button that
 * opens account deletion. onCreateView binds the views, starts collecting the view model's
 * profileState, then asks it to load the profile. Each emitted state is routed by type: Loading
 * shows the spinner, Success fills the text and both package lists, and Failed opens a message
 * dialog. Success and Failed both hide the spinner first, then skip all further UI work if the
 * fragment or its activity is going away.
 */
package com.misazo.setting.tv

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.VerticalGridView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.misazo.data.network.model.ErrorModel
import com.misazo.data.network.model.ResultState
import com.misazo.data.profile.data.model.ProfileElement
import com.misazo.data.profile.data.model.TVProfileViewModel
import com.misazo.setting.R
import com.misazo.setting.tv.presenter.AccountPackagePosterCardPresenter
import com.misazo.setting.tv.presenter.adapter.TVAccountPackageAdapter
import com.misazo.ui.util.NavigateHelper
import com.misazo.ui.xml.TVMessageDialogFragment
import com.misazo.ui.xml.TVMessageDialogFullScreenFragment
import com.misazo.activity.tv.presenter.MovieListRowPresenter

import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

import timber.log.Timber

class TVSettingAccountInfoFragment : Fragment() {

    /**
     * Resolved lazily by Koin on first access; its profileState flow drives everything this screen
     * renders.
     */
    private val viewModel: TVProfileViewModel by viewModel()
    /**
     * Koin-injected and used only by the delete button's click listener.
     */
    private val navigateHelper: NavigateHelper by inject()

    /**
     * Visible while a Loading state is current; Success and Failed both set it back to GONE.
     */
    private lateinit var mLoadingProgressBar: ProgressBar

    // Text View
    private lateinit var mUsernameTextView: AppCompatTextView
    private lateinit var mFullNameTextView: AppCompatTextView
    private lateinit var mMobileTextView: AppCompatTextView
    private lateinit var mEmailTextView: AppCompatTextView
    private lateinit var mAddOnPackageTextView: AppCompatTextView

    // RecyclerView
    private lateinit var mPackageVerticalGridView: VerticalGridView
    private lateinit var mAddOnPackageRecyclerView: RecyclerView

    // Button
    private lateinit var mDeleteButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_tv_setting_account_info, container, false)

        // Order matters: the lateinit views must be bound before collection starts, and
        // loadProfile runs last so any state it emits finds the views ready.
        setupUI(view)
        observeViewModel()
        viewModel.loadProfile()

        return view
    }

    /**
     * Binds every lateinit view field; reading any of them before this runs throws
     * UninitializedPropertyAccessException.
     */
    private fun setupUI(view: View) {

        // Loading
        mLoadingProgressBar = view.findViewById(R.id.tv_loading_progress_bar)

        // Text View
        mUsernameTextView = view.findViewById(R.id.tv_setting_username_text_view)
        mFullNameTextView = view.findViewById(R.id.tv_setting_full_name_text_view)
        mMobileTextView = view.findViewById(R.id.tv_setting_mobile_text_view)
        mEmailTextView = view.findViewById(R.id.tv_setting_account_info_email_text_view)

        mPackageVerticalGridView = view.findViewById(R.id.tv_setting_account_package_horizontal_grid_view)
        mPackageVerticalGridView.itemAlignmentOffset

        mAddOnPackageTextView = view.findViewById(R.id.tv_setting_account_add_on_package_text_view)
        // AddOn Package
        mAddOnPackageRecyclerView = view.findViewById(R.id.tv_setting_account_add_on_package_recycler_view)
        // Setup RecyclerView
        mAddOnPackageRecyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        // The list container itself takes no focus in either D-pad or touch mode.
        mAddOnPackageRecyclerView.isFocusable = false
        mAddOnPackageRecyclerView.isFocusableInTouchMode = false

        setupVerticalGridView()

        mDeleteButton = view.findViewById(R.id.tv_setting_account_delete_button)

        // Set Event OnClick to Delete
        mDeleteButton.setOnClickListener {

            navigateHelper.navigateToTVPDeleteAccount(requireActivity())

        }

        // Clearing the transformation method drops the button's default all-caps rendering, so the
        // label shows as written.
        mDeleteButton.transformationMethod = null
        // getFont can return null; assigning a null typeface leaves the platform default in place.
        val notosansFont: Typeface? = ResourcesCompat.getFont(requireActivity(), R.font.notosans)
        mDeleteButton.typeface = notosansFont
    }

    private fun observeViewModel() {
        // Observe profile data
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.profileState.collect { state ->
                Timber.d("Profile =====> $state")
                when (state) {
                    is ResultState.Success -> {
                        onLoadSuccess(state.response)
                    }
                    is ResultState.Failed -> {
                        onLoadFailed(state.errorModel)
                    }
                    is ResultState.Loading -> {
                        showLoading()
                    }
                }
            }
        }
    }

    /**
     * The spinner is hidden before the lifecycle guard, so it goes away even when the rest of the
     * update is skipped.
     */
    private fun onLoadSuccess(response: ProfileElement?) {
        hideLoading()
        Timber.d("Profile response  =====> $response")
        // A detached fragment or a finishing or destroyed activity gets no text update and no
        // dialog.
        if (!isAdded || activity?.isFinishing == true || activity?.isDestroyed == true) {
            return
        }
        // A Success that carries no profile is treated as an error and gets a full-screen dialog
        // with only the general message filled in.
        if (response == null) {
            val generalError = getString(R.string.general_error_message)
            val dialog = TVMessageDialogFullScreenFragment(generalError, "", "", "", true)
            dialog.show(parentFragmentManager, "TVMessageDialogFullScreenFragment")
            return
        } else {
            // Set UI
            mUsernameTextView.text = response.username
            // Empty and null both render as "-": "" gives "-", null gives "-", and "Ann" stays
            // "Ann". Username and mobile get no such fallback.
            mFullNameTextView.text = if (response.fullName == "") "-" else response.fullName ?: "-"
            mMobileTextView.text = response.mobile
            mEmailTextView.text = if (response.email == "") "-" else response.email ?: "-"
            renderPackageVerticalGridView(response)
            renderExtraPackageRecyclerView(response)
        }
    }

    /**
     * With an error body from the server, a small dialog with an image shows that error; with no
     * body, a full-screen disconnect dialog is shown instead.
     */
    private fun onLoadFailed(errorModel: ErrorModel) {
        hideLoading()
        if (!isAdded || activity?.isFinishing == true || activity?.isDestroyed == true) {
            return
        }
        val errorBody = errorModel.body?.error
        Timber.d("Profile onLoadFailed errorBody  =====> $errorBody")
        if (errorBody != null) {
            val dialog = TVMessageDialogFragment(
                errorBody = errorBody,
                mIsShowImage = true
            )
            dialog.show(parentFragmentManager, "TVMessageDialogFragment")
            return
        } else {
            // Show Full screen
            val disconnectTitle = getString(R.string.disconnect_title)
            val disconnectDescription = getString(R.string.disconnect_description)
            val dialog = TVMessageDialogFullScreenFragment(
                disconnectTitle,
                disconnectDescription,
                "",
                "",
                true
            )
            dialog.show(parentFragmentManager, "TVMessageDialogFullScreenFragment")
        }
    }

    private fun showLoading() {
        mLoadingProgressBar.visibility = View.VISIBLE
        mLoadingProgressBar.animate()
    }

    private fun hideLoading() {
        mLoadingProgressBar.visibility = View.GONE
    }

    /**
     * Low-edge window alignment with a 26 percent offset sets where the focused row sits
     * vertically. Turning off child and padding clipping lets cards drawn past the grid's bounds
     * stay visible.
     */
    private fun setupVerticalGridView() {
        mPackageVerticalGridView.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_LOW_EDGE)
        mPackageVerticalGridView.setWindowAlignmentOffset(0)
        mPackageVerticalGridView.setWindowAlignmentOffsetPercent(26f)
        mPackageVerticalGridView.setVerticalSpacing(0)
        mPackageVerticalGridView.setClipChildren(false)
        mPackageVerticalGridView.setClipToPadding(false)
    }

    /**
     * Builds two adapter levels: adapterPackages holds ListRows drawn by MovieListRowPresenter,
     * and each row's items are cards drawn by AccountPackagePosterCardPresenter.
     */
    private fun renderPackageVerticalGridView(mProfile: ProfileElement?) {
        val presenter = MovieListRowPresenter()
        val adapterPackages = ArrayObjectAdapter(presenter)

        // These are resource ids; they are converted to pixel sizes when passed to the card
        // presenter.
        val cardWidth = R.dimen.tv_setting_package_poster_card_width
        val cardHeight = R.dimen.tv_setting_package_poster_card_height
        val accountPackagePosterCardPresenter = AccountPackagePosterCardPresenter(tvSettingFragment = this, activity = requireActivity(), context = requireActivity(),
            width = resources.getDimensionPixelSize(cardWidth), height = resources.getDimensionPixelSize(cardHeight))

        val rowsAdapter = ArrayObjectAdapter(accountPackagePosterCardPresenter)

        Timber.d("profile element registers size : ${mProfile?.packageRegisteredList?.size}")

        // A missing or empty registered list puts the "notpackage" marker in its own row and yields null,
        // so nothing more is added below.
        val row = if (mProfile?.packageRegisteredList.isNullOrEmpty()) {
            //  If not registered
            rowsAdapter.add("notpackage")
            adapterPackages.add(ListRow(rowsAdapter))
            null
        } else {
            //  If registered packages exist
            mProfile?.packageRegisteredList!!.mapNotNull {
                if (it != null) {
                    rowsAdapter.add(it)
                }
                ListRow(rowsAdapter)
            }.lastOrNull()
        }

        // Check package row is exists
        if (row != null) {
            adapterPackages.add(row)
        }

        // ItemBridgeAdapter turns the Leanback ObjectAdapter into the RecyclerView adapter that
        // VerticalGridView needs.
        val adapterRow = ItemBridgeAdapter(adapterPackages)

        mPackageVerticalGridView.adapter = adapterRow
    }

    /**
     * Only null is checked here, so an empty extraPackages list still hides the "no package" text
     * and shows an empty list. The else branch shows the text but leaves the RecyclerView's
     * visibility as it was.
     */
    private fun renderExtraPackageRecyclerView(mProfile: ProfileElement?) {
        if (mProfile?.extraPackages != null) {
            // Enabled AddOnPackage
            mAddOnPackageTextView.visibility = View.GONE
            mAddOnPackageRecyclerView.visibility = View.VISIBLE
            // The adapter is built with null as its second argument and with the add-on mode from
            // TVAccountMode.
            mAddOnPackageRecyclerView.adapter = TVAccountPackageAdapter(requireActivity(), null, mProfile.extraPackages, TVAccountMode.AddonPackage.getMode())
        } else {
            // no package
            mAddOnPackageTextView.visibility = View.VISIBLE
        }
    }
}
