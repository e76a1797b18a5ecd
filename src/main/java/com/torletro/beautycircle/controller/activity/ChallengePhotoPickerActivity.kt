/*
 * Lets the user pick one of a challenge's sample photos, then opens a redirect link that carries
 * the chosen photo. onCreate sets up a three-column grid, and then handleRedirect reads the
 * "RedirectUrl" extra. If that link has no nested redirectUrl query parameter, handleRedirect
 * opens it at once; otherwise it fills the grid from the "ChallengeSamples" extra through
 * ChallengePhotoAdapter. A tap on a thumbnail reaches the listener set in handleRedirect, which
 * rewrites the link with the sample's ori, opens it and finishes.
 */
package com.torletro.beautycircle.controller.activity

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.Glide
import com.torletro.beautycircle.BaseActivity
import com.torletro.beautycircle.Intents
import com.torletro.beautycircle.R
import com.torletro.beautycircle.controller.fragment.TopBarFragment
import com.torletro.beautycircle.model.Event
import com.pf.common.utility.ClickThrottler
import com.pf.common.utility.ResUtils
import com.pf.common.utility.StringUtils2

class ChallengePhotoPickerActivity : BaseActivity() {

    /**
     * videoUrl is the "redirectUrl" query parameter of the RedirectUrl extra, and a null or empty
     * value means no photo is needed.
     */
    private fun handleRedirect() {
        val redirect = intent?.extras?.getString("RedirectUrl")
        val videoUrl = redirect?.let { Uri.parse(it).getQueryParameter("redirectUrl") }
        if (TextUtils.isEmpty(videoUrl)) {
            // Regex("bc") removes every occurrence of "bc" anywhere in the link before it is
            // opened, so "abcd" would become "ad".
            Intents.openUri(this@ChallengePhotoPickerActivity, Uri.parse(redirect?.let { Regex("bc").replace(it, "") }))
            finish()
            return
        }
        var redirectUrl = redirect
        // Without the samples extra the method returns with no adapter set, which leaves an empty
        // grid and keeps the activity open.
        val list = intent?.extras?.getSerializable("ChallengeSamples") as ArrayList<Event.ChallengeSample>? ?: return
        val recyclerView = findViewById<RecyclerView>(R.id.photo_recycler_view)!!
        val photoAdapter = ChallengePhotoAdapter(this@ChallengePhotoPickerActivity, list)
        photoAdapter.setItemClickListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // The chosen sample's ori is appended as an_file_uri and the whole value is
                // encoded. The replace only changes redirectUrl where it holds videoUrl in the
                // exact form StringUtils2.urlEncode produces; otherwise redirectUrl is left unchanged.
                val encodeUrl = StringUtils2.urlEncode("${videoUrl}&an_file_uri=${list[position].ori}")
                redirectUrl =  redirectUrl?.replace(StringUtils2.urlEncode(videoUrl), encodeUrl)
                // The same "bc" removal as on the no-photo path is applied after the rewrite.
                redirectUrl = redirectUrl?.let { Regex("bc").replace(it, "") }
                Intents.openUri(this@ChallengePhotoPickerActivity, Uri.parse(redirectUrl))
                finish()
            }
        })
        recyclerView.setAdapter(photoAdapter)
    }

    private fun setupRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.photo_recycler_view)!!
        recyclerView.layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.photo_recycler_view)!!.addItemDecoration(SpacingItemDecoration(R.dimen.t3dp))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bc_activity_challenge_photo_picker)
        setTopBarTitle(R.string.challenge_photo_picker_topbar)
        getTopBar().setButtons(TopBarFragment.BUTTON_BACK, TopBarFragment.Anchor.DEFAULT, 0, 0)
        setupRecyclerView()
        // handleRedirect runs after the layout manager is set, and it may finish the activity
        // before any adapter is attached.
        handleRedirect()
    }

    interface ItemClickListener {
        fun onItemClick(position: Int)

    }

    class ChallengePhotoAdapter(
        private var mContext: Context,
        private var mPhotoList: List<Event.ChallengeSample>
    ):
        RecyclerView.Adapter<ChallengePhotoAdapter.PhotoViewHolder>() {
        /**
         * Looks up the ImageView once for each inflated item so that later binds reuse it.
         */
        class PhotoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private var rootView = view
            private val imageView = view.findViewById<ImageView>(R.id.imageview_photo)!!

            fun getImageView(): ImageView {
                return imageView
            }
        }

        private val clickDebouncer = ClickThrottler()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_photo_layout, parent, false)
            return PhotoViewHolder(view)
        }

        override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
            // A new spinner is created on each bind and shown as Glide's placeholder until the
            // thumb image loads.
            val circularProgressDrawable = CircularProgressDrawable(mContext)
            circularProgressDrawable.setStrokeWidth(5f)
            circularProgressDrawable.setCenterRadius(30f)
            // show the loading animation
            circularProgressDrawable.start()
            Glide.with(holder.getImageView()).load(Uri.parse(mPhotoList[position].thumb)).placeholder(circularProgressDrawable).into(holder.getImageView())
            // All items share the adapter's single ClickThrottler, which wraps the click handler
            // through throttleDefault.
            holder.getImageView().setOnClickListener(clickDebouncer.throttleDefault(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The position is the one captured at bind time, and if no listener is set the
                    // tap is ignored.
                    clickListener?.onItemClick(position)
                }
            }))

        }

        /**
         * handleRedirect sets this before the adapter is attached to the RecyclerView.
         */
        private var clickListener: ItemClickListener? = null
        fun setItemClickListener(itemClickListener: ItemClickListener) {
            clickListener = itemClickListener
        }

        override fun getItemCount(): Int {
            return mPhotoList.size
        }
    }

    class SpacingItemDecoration(spacingDimenId: Int) : RecyclerView.ItemDecoration() {

        private val spacing = ResUtils.dimenPx(spacingDimenId)

        /**
         * Each cell gets half the spacing on every side, so neighbouring cells are a full spacing
         * apart. With integer division, a 9 px spacing gives 4 px per side and 8 px between cells.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.left = spacing / 2
            outRect.right = spacing / 2
            outRect.bottom = spacing / 2
            outRect.top = spacing / 2
        }
    }
}
