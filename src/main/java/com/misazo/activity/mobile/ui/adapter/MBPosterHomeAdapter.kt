/*
 * Shows a vertical list of home sections, each drawn as a titled horizontal strip of posters,
 * landscape promos or circular people entries. getItemViewType picks one of two layouts,
 * onBindViewHolder picks a bind method from the section's display_hint, and each bind method maps
 * the section's items into element objects and installs a fresh inner adapter. Clicks inside the
 * inner adapters come back to the view holder through its listener interfaces and are forwarded to
 * the shared MBPosterHomeDelegate. All view holders share one RecycledViewPool, which normal
 * sections attach to their inner lists.
 */
package com.misazo.activity.mobile.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.misazo.activity.R
import com.misazo.activity.api.model.HomeSection
import com.misazo.activity.api.model.MoviePosterElement
import com.misazo.activity.api.model.PeoplePosterElement
import com.misazo.activity.util.ViewUtil
import timber.log.Timber

class MBPosterHomeAdapter(
    var homeSectionList: List<HomeSection>?,
    var delegate: MBPosterHomeDelegate,
var isHome: Boolean = true) :
    RecyclerView.Adapter<MBPosterHomeAdapter.MBPosterHomeAdapterViewHolder>() {

    companion object {
        const val VIEW_TYPE_CAROUSEL = 0
        const val VIEW_TYPE_NORMAL = 1
        val TAG = MBPosterHomeDelegate::class.java.simpleName!!

    }

    /**
     * Created once per adapter and passed to every view holder, so the inner lists of normal
     * sections can reuse poster views between rows.
     */
    private val normalPosterPool = RecyclerView.RecycledViewPool()

    /**
     * Home lists force the first row to the carousel layout whatever its hint; otherwise the four
     * listed hints use the carousel layout and any other hint, including null, gets the normal
     * one. For example, with isHome false, a "people" section at position 0 still gets the
     * carousel layout because of its hint.
     */
    override fun getItemViewType(position: Int): Int {

        if (position == 0 && isHome) {
            return VIEW_TYPE_CAROUSEL
        }

        // The match is exact and case-sensitive, so "People" falls through to the normal layout.
        when (homeSectionList!![position].display_hint) {
            "people" -> {
                return VIEW_TYPE_CAROUSEL
            }
            "bigportrait" -> {
                return VIEW_TYPE_CAROUSEL
            }
            "tvshow" -> {
                return VIEW_TYPE_CAROUSEL
            }
            "landscape" -> {
                return VIEW_TYPE_CAROUSEL
            }

        }


        return VIEW_TYPE_NORMAL
    }

    /**
     * Both layouts are expected to supply the same view ids, because the single holder class looks
     * them up in its init block.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MBPosterHomeAdapterViewHolder {
        val itemView: View

        if (viewType == VIEW_TYPE_CAROUSEL) {
            itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.cell_mb_home_carousel_section, parent, false)
            return MBPosterHomeAdapterViewHolder(itemView, delegate, normalPosterPool)
        } else {
            itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.cell_mb_home_normal_section, parent, false)
            return MBPosterHomeAdapterViewHolder(itemView, delegate, normalPosterPool)
        }
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so RecyclerView asks for no positions and the `!!`
        // reads elsewhere are only reached once a list is set.
        return homeSectionList?.size ?: 0
    }

    /**
     * The hint checks mirror getItemViewType, so each hint lands in a bind method that suits its
     * layout; "bigportrait" reuses the carousel binding and "tvshow" shares the landscape one.
     */
    override fun onBindViewHolder(holder: MBPosterHomeAdapterViewHolder, position: Int) {
        if (position == 0 && isHome) {
            holder.bindCarouselSection(homeSectionList!![position])
        } else {
            when (homeSectionList!![position].display_hint) {
                "people" -> {
                    holder.bindPeopleSection(homeSectionList!![position])
                }
                "bigportrait" -> {
                    holder.bindCarouselSection(homeSectionList!![position])
                }
                "tvshow" ->{
                    holder.bindLandscapeSection(homeSectionList!![position])
                }
                "landscape"->{
                    holder.bindLandscapeSection(homeSectionList!![position])
                }
                else -> {
                    holder.bindNormalSection(homeSectionList!![position])
                }

            }
        }
    }

    /**
     * Holders are recycled across sections, so each bind method overwrites the title, the inner
     * adapter and, for normal sections, the view-all state left by the previous section.
     */
    class MBPosterHomeAdapterViewHolder(itemView: View, var delegate: MBPosterHomeDelegate, var normalPosterPool: RecyclerView.RecycledViewPool) :
        RecyclerView.ViewHolder(itemView), MBPosterGridAdapterDelete, MBCircularPeopledapterDelete {
        private var mSection: HomeSection? = null
        private var sectionTitleTextView: TextView? = null
        private var viewAllTextView: TextView? = null
        private var recyclerView: RecyclerView? = null

        init {
            sectionTitleTextView = itemView.findViewById(R.id.cell_mb_home_section_title_text_view)
            viewAllTextView = itemView.findViewById(R.id.cell_mb_home_section_view_all_text_view)
            recyclerView = itemView.findViewById<RecyclerView>(R.id.cell_mb_home_section_carousel_view)
        }
        override fun onPosterClick(moviePosterElement: MoviePosterElement) {
            Timber.d("poster clicked at $moviePosterElement")
            // The movieID is the item's id taken from the section, or 0 when that id was null.
            delegate?.onProductIDSelect(moviePosterElement.movieID)
        }

        override fun onPeopleClick(peoplePosterElement: PeoplePosterElement) {
            Timber.d("poster clicked at $peoplePosterElement")
            // Opens a "people" view-all page keyed by slug and titled by the person's name; the
            // three filter arguments are left empty, and a null slug or title throws here.
            delegate.onViewAllSelect("people",peoplePosterElement.slug!!,peoplePosterElement.title!!,"","","")
        }

        /**
         * Uses each item's poster and id, with empty string and 0 as fallbacks, and hands the
         * literal 156 and 234 plus an 8 dp margin to MBPosterGridAdapter.
         */
        fun bindCarouselSection(section: HomeSection) {
            Timber.d("Binding carousel section : $section")
            sectionTitleTextView?.text = section.title
            val moviePosterElements = section.items

            if (recyclerView == null) {
                Timber.d("Can't find carousel view")
                return
            }

            // With no items this clears the previous adapter and returns before a new one is set.
            if (moviePosterElements == null || moviePosterElements.isEmpty()) {
                Timber.d("item list is null or empty")
                recyclerView?.adapter = null
                return
            }

            val itemMovieElements = moviePosterElements!!.map {
                MoviePosterElement(it.poster ?: "", it.id ?: 0, null, 0)
            }

            recyclerView?.layoutManager  = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
            recyclerView?.adapter = MBPosterGridAdapter(itemMovieElements, this, 156, 234, ViewUtil.convertDPToPixel(itemView.context, 8))
        }

        /**
         * Unlike the other bind methods, this one also decides whether the view-all link is shown
         * and attaches the shared poster pool.
         */
        fun bindNormalSection(section: HomeSection) {
            sectionTitleTextView?.text = section.title

            Timber.d("Binding normal section  :$section")


            val  moviePosterElements = section.items

            if (recyclerView == null) {
                Timber.d("Can't find carousel view")
                return
            }

            // The view-all link is hidden and its listener cleared as well, so an empty section
            // does not keep a link left over from a recycled row.
            if (moviePosterElements == null || moviePosterElements.isEmpty()) {
                Timber.d("item list is null or empty")
                recyclerView?.adapter = null
                viewAllTextView?.visibility = View.GONE
                viewAllTextView?.setOnClickListener(null)
                return
            }

            // history items carry their poster and id on the nested product
            val isHistoryItem =  section.type.equals("history",true)
            val itemMovieElements = moviePosterElements!!.map {
                MoviePosterElement(
                    if (isHistoryItem) {
                        it.product?.poster ?: ""
                    } else {
                        it.poster ?: ""
                    },

                    if (isHistoryItem) {
                        it.product?.id ?: 0
                    } else {
                        it.id ?: 0
                    },
                    it.product?.progress,
                    0
                )
            }

            // Compared ignoring case; when it matches, the grid adapter is asked to show numbers
            // on the posters.
            val isHotMovie =  section.slug.equals("hot-movie",true)
            // The link is shown only when more.page equals "tag", "category" or "origin-genre" in
            // any case; a null more or any other page hides it.
            if ( section.more != null && (section.more!!.page.equals("tag",true) || section.more!!.page.equals("category",true) || section.more!!.page.equals("origin-genre",true))) {
                    viewAllTextView?.visibility = View.VISIBLE
                    viewAllTextView?.setOnClickListener {
                        var mb_country = ""
                        var mb_length = ""
                        var mb_genre = ""
                        // params.type, params.genre and params.origin are passed in that order as
                        // the fourth to sixth arguments of onViewAllSelect, each defaulting to an
                        // empty string.
                        if(section.more!!.params != null) {
                            val params = section.more!!.params!!
                            mb_country = params.type ?: ""
                            mb_length = params.genre ?: ""
                            mb_genre = params.origin ?: ""
                        }
                        delegate.onViewAllSelect(section.more!!.page ?: "",section.more!!.value ?: "",section.title ?: "",mb_country,mb_length,mb_genre)
                    }
            } else {
                viewAllTextView?.visibility = View.GONE
                // The empty listener replaces any click handler a recycled holder kept from an
                // earlier section.
                viewAllTextView?.setOnClickListener(){ }
            }
            recyclerView?.layoutManager  = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
            recyclerView?.setRecycledViewPool(normalPosterPool)
            recyclerView?.adapter = MBPosterGridAdapter(itemMovieElements, this, marginRight = ViewUtil.convertDPToPixel(itemView.context, 8), shouldShowNumber = isHotMovie)


        }

        /**
         * Maps each item's promo image and latest_ep, with empty string and 0 as fallbacks, and
         * passes the literal 289 and 150 with isLandscape set.
         */
        fun bindLandscapeSection(section: HomeSection) {
            sectionTitleTextView?.text = section.title
            val moviePosterElements = section.items
            if (recyclerView == null) {
                Timber.d("Can't find carousel view")
                return
            }

            if (moviePosterElements == null || moviePosterElements.isEmpty()) {
                Timber.d("item list is null or empty")
                return
            }

            // True for "tvshow" in any case; it is passed to the grid adapter as isTVShow.
            var noLabel = section.display_hint.equals("tvshow",true)

            val itemMovieElements = moviePosterElements!!.map {
                MoviePosterElement(it.promo ?: "", it.id ?: 0,null,it.latest_ep ?: 0)
            }

            recyclerView?.layoutManager  = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
            recyclerView?.adapter = MBPosterGridAdapter(itemMovieElements, this, 289, 150, ViewUtil.convertDPToPixel(itemView.context, 8), isLandscape = true, isTVShow = noLabel)
        }

        /**
         * Builds people elements from id, title, slug, image_url and url, replacing nulls with 0
         * or empty strings, and spaces them 25 dp apart in a circular adapter.
         */
        fun bindPeopleSection(section: HomeSection) {
            Timber.d("MBPosterHome load : $section")
            sectionTitleTextView?.text = section.title

            val moviePosterElements = section.items

            if (recyclerView == null) {
                Timber.d("Can't find carousel view")
                return
            }

            if (moviePosterElements == null || moviePosterElements.isEmpty()) {
                Timber.d("item list is null or empty")
                return
            }

            val itemMovieElements = moviePosterElements!!.map {
                PeoplePosterElement(it.id ?: 0,it.title ?: "",it.slug ?: "",it.image_url ?: "",it.url ?: "")
            }

            recyclerView?.layoutManager  = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
            recyclerView?.adapter = MBCircularPeopleAdapter(itemMovieElements, this, spacing = ViewUtil.convertDPToPixel(itemView.context, 25))

        }
    }

    fun openViewAll(page: String ,value: String) {

    }
}
