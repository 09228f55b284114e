package com.weltelor.x.main.recommends.recommend

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.app.hubert.guide.core.Controller
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.base.BaseFragment
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.ui.container.ContentContainer
import com.weltelor.x.base.ui.container.ContentStatus
import com.weltelor.x.base.vm.ViewModelFactory
import com.weltelor.x.login.user.verity.idcard.alone.AloneIdCardVerityAct
import com.weltelor.x.main.MainAct
import com.weltelor.x.main.fragment.recommend.suggests.view.swipe.NewSwipeCardGroup
import com.weltelor.x.main.fragment.recommend.suggests.view.swipe.SwipeCardView
import com.weltelor.x.main.recommends.RecommendViewModel
import com.weltelor.x.main.recommends.recommend.view.swipe.SwipeDirection
import com.weltelor.x.main.recommends.recommend.view.swipe.SwipeListener
import com.weltelor.x.main.recommends.recommend.view.swipe.SwipeModel
import com.weltelor.x.main.view.SendFlowerAnimatorButton
import com.weltelor.x.profile.view.ProfileView

/**
 * The recommend page's frame: the card stack (`suggest_fragment`), its adapter, and the wiring of
 * the page's view model (cards to load, swipes asked for by buttons, matches, the flower tip). What
 * a card does while it is dragged, shown and swiped is the subclass's [SwipeListener].
 */
abstract class BaseRecommendFragment : BaseFragment() {

    abstract val viewModel: SuggestViewModel

    abstract fun createSwipeListener(): SwipeListener

    /** Builds the page's view models with the activity's shared channel. */
    val viewModelFactory: ViewModelProvider.Factory by lazy {
        ViewModelFactory(ViewModelProviders.of(requireActivity()).get(SharedViewModel::class.java))
    }

    /** The flower tip bubble while it is shown. */
    var guide: Controller? = null

    /** Half the page width: where the like and dislike icons start from. */
    var halfWidth = 0f

    /** The horizontal centre of the dislike icon at rest. */
    var dislikeIconCenter = 0f

    lateinit var adapter: RecommendSwipeAdapter

    private lateinit var cardGroup: NewSwipeCardGroup

    override fun pageId(): String = "p_recommend_view"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.suggest_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val parent = parentFragment ?: requireActivity()
        viewModel.recommendViewModel = if (parent is androidx.fragment.app.Fragment) {
            ViewModelProviders.of(parent).get(RecommendViewModel::class.java)
        } else {
            ViewModelProviders.of(requireActivity()).get(RecommendViewModel::class.java)
        }
        val dislikeIcon = view.findViewById<View>(R.id.new_dislike_icon)
        view.post {
            halfWidth = view.width / 2f
            dislikeIconCenter = dislikeIcon.left + dislikeIcon.width / 2f
        }

        adapter = RecommendSwipeAdapter(
            requireActivity(),
            likeOrDislikeClickListener = object : ProfileView.LikeOrDislikeClickListener {
                override fun onLikeClick() = viewModel.handleSwipeType(1, activity as? BaseActivity)
                override fun onDislikeClick() = viewModel.handleSwipeType(3, activity as? BaseActivity)
                // The card's flower sends one as the flower button does; its "pull wires" asks the matchmaker.
                override fun onSuperLikeClick() = sendFlower()
                override fun onRewindClick() = viewModel.handleSwipeType(5, activity as? BaseActivity)
            },
            verityClickListener = { openVerify() }
        )
        cardGroup = view.findViewById(R.id.swipeCardGroup)
        val listener = createSwipeListener()
        cardGroup.setCardSwitchListener(object : NewSwipeCardGroup.CardSwitchListener {
            override fun canSwipe(): Boolean {
                val model = cardGroup.topView?.getTag(R.id.swipe_model) as? SwipeModel
                return listener.isSwipeAllowed(model ?: SwipeModel(SwipeDirection.NONE, 0))
            }

            override fun onCardDragged(cardView: SwipeCardView, direction: Int, offset: Float) =
                listener.onSwiping(cardView, direction, offset)

            override fun onCardSettled(cardView: SwipeCardView) = listener.onCardShown(cardView)

            override fun onCardSwiped(cardView: SwipeCardView, currentIndex: Long, swipeModel: SwipeModel, total: Long) =
                listener.onSwiped(cardView, currentIndex, swipeModel, total)
        })
        cardGroup.adapter = adapter

        view.findViewById<SendFlowerAnimatorButton>(R.id.sendFlowerButton).setOnClickListener { sendFlower() }
        view.findViewById<View>(R.id.verityButton).setOnClickListener { openVerify() }

        val stateText = view.findViewById<TextView>(R.id.suggest_state_text)
        val container = view.findViewById<ContentContainer>(R.id.suggestContainer)
        viewModel.loadStateLiveData.observe(viewLifecycleOwner, Observer { state ->
            // The end of the deck shows its panel (today's likes, the countdown to new cards, VIP or
            // "see who liked you", the feedback); every other state shows the cards' area.
            if (state.first == SuggestViewModel.LoadState.DEPLETE) {
                container.setStatus(ContentStatus.WARNING)
                container.bindRecommendWarning(this as SuggestFragment, {}, { viewModel.loadCards() })
            } else {
                container.setStatus(ContentStatus.CONTENT)
            }
            @Suppress("UNCHECKED_CAST")
            when (state.first) {
                SuggestViewModel.LoadState.CONTENT -> {
                    adapter.items = state.second as List<RecommendSwipeAdapter.SwipeCardItemData>
                    stateText.visibility = View.GONE
                    adapter.notifyDataSetChanged()
                }
                SuggestViewModel.LoadState.LOADING -> {
                    stateText.setText(R.string.r4main_recommend_loading)
                    stateText.visibility = View.VISIBLE
                }
                SuggestViewModel.LoadState.DEPLETE, SuggestViewModel.LoadState.STRICT -> {
                    showNoCards(stateText, R.string.r4main_recommend_deplete)
                }
                SuggestViewModel.LoadState.NET_ERROR -> {
                    showNoCards(stateText, R.string.r4main_recommend_net_error)
                }
            }
        })
        viewModel.swipeModelLiveData.observe(viewLifecycleOwner, Observer { cardGroup.swipeTopCard(it) })
        viewModel.matchedUserLiveData.observe(viewLifecycleOwner, Observer {
            viewModel.recommendViewModel.pairLiveData.postValue(Pair(1, it))
        })
        viewModel.recommendViewModel.reloadEvent.observe(viewLifecycleOwner, Observer { viewModel.loadCards() })
        // A link or a push that names a recommended user opens the cards from that user (once the
        // page is shown: onVisible takes a request that came before).
        (activity as? MainAct)?.viewModel?.recommendRequest?.observe(viewLifecycleOwner, Observer {
            if (isLazyVisible) loadRequestedCards()
        })
    }

    /** Loads the cards a link or push asked for; false when none was asked for. */
    private fun loadRequestedCards(): Boolean {
        val request = (activity as? MainAct)?.viewModel?.recommendRequest ?: return false
        val (uid, source) = request.value ?: return false
        request.value = null
        viewModel.loadCards(uid, source)
        return true
    }

    private fun showNoCards(stateText: TextView, text: Int) {
        adapter.items = emptyList()
        adapter.notifyDataSetChanged()
        stateText.setText(text)
        stateText.visibility = View.VISIBLE
    }

    override fun onVisible() {
        super.onVisible()
        if (isViewCreated() && !loadRequestedCards()) {
            viewModel.refreshCards()
        }
    }

    /** The swipe limit of users not verified: verifying lifts it. */
    private fun openVerify() {
        val act = activity ?: return
        act.startActivity(AloneIdCardVerityAct.createIntent(act, "FROM_MAIN_DIALOG"))
        act.overridePendingTransition(0, R.anim.fade_in)
    }

    /** The flower button: send the shown user a flower (verification and coins permitting). */
    fun sendFlower() {
        val act = activity as? BaseActivity ?: return
        viewModel.onSendFlowerClick(act)
    }
}
