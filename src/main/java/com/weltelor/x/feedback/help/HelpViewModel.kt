/*
 * Builds the fixed help content in memory and publishes it through LiveData. loadItems refills
 * itemList in display order: a suggestion row, a heading row, then fifteen question rows, each
 * with a title, answer text, color and type code. It then sets items to that list. HelpGuideAct
 * compares a clicked row's type with the four codes here to choose the next screen, so these codes
 * must stay distinct and match its checks.
 */
package com.weltelor.x.feedback.help

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.weltelor.app.R
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel

class HelpViewModel(xvm: SharedViewModel) : BaseViewModel(xvm) {

    /**
     * 0 shows the answer text directly; 1, 2 and 3 each map to a fixed layout in the activity.
     * Only distinctness matters, not the numbers.
     */
    val simpleType = 0
    val unmatchType = 1
    val adType = 2
    val datingType = 3

    /**
     * Typed List<Any> because the rows are three unrelated model classes.
     */
    val items = MutableLiveData<List<Any>>()
    /**
     * The same list object is cleared, refilled and set as the LiveData value on every load, not a
     * copy.
     */
    val itemList = java.util.ArrayList<Any>()

    @SuppressLint("CheckResult")
    fun loadItems() {
        itemList.clear()
        // Insertion order is screen order: suggestion entry first, then the heading, then the
        // questions.
        itemList.add(HelpSuggestAdapter.Model())
        itemList.add(HelpSimpleTitleAdapter.Model())


        // Arguments are title, answer text, text color resource and type; paragraphs inside an
        // answer are separated by double newlines.
        itemList.add(
            HelpTitleAdapter.Model(
                "怎么获得更多的曝光与喜欢",
                "1、丰富资料。上传一张的头像，认真填写自我介绍，上传丰富的我的生活图文故事，能极大的提升配对率哦！\n\n" +
                        "2、保持活跃。登录、滑卡、聊天/约会可增加活跃度，活跃度高的用户将被优先推荐；\n\n" +
                        "3、多滑卡喜欢别人。告诉你一个小秘密：右滑喜欢别人更容易获得曝光与配对！\n\n" +
                        " 祝你早日找到心仪的ta哦！", R.color.textColorPrimary,
                simpleType
            )
        )

        itemList.add(
            HelpTitleAdapter.Model(
                "我滑过的人还会再出现么",
                "滑过的用户不会被二次推荐，所以请务必珍惜每一次的推荐哦",
                R.color.textColorPrimary, simpleType
            )
        )

        itemList.add(
            HelpTitleAdapter.Model(
                "不小心左滑了喜欢的人，还能反悔么",
                "目前还不支持撤回或反悔，我们会努力推出这个功能的",
                R.color.textColorPrimary, simpleType
            )
        )

        itemList.add(
            HelpTitleAdapter.Model(
                "为什么我喜欢了对方，但还不可以和ta聊天",
                "需要互相喜欢才可以和ta聊天/约会哦！",
                R.color.textColorPrimary, simpleType
            )
        )

        // Answer text stays empty here and in the next two rows because their types open a
        // layout-based screen that never reads it.
        itemList.add(
            HelpTitleAdapter.Model(
                "不想和对方聊天了，怎么解除配对关系",
                "",
                R.color.textColorPrimary, unmatchType
            )
        )

        itemList.add(
            HelpTitleAdapter.Model(
                "对方有骚扰/营销/违法等行为，怎么举报",
                "",
                R.color.textColorPrimary, adType
            )
        )

        itemList.add(
            HelpTitleAdapter.Model(
                "约好时间了，但临时有事不能赴约了怎么办",
                "", R.color.textColorPrimary, datingType
            )
        )

        // Back to simpleType, so this answer is shown as given.
        itemList.add(
            HelpTitleAdapter.Model(
                "约会过程中突然中断视频或断网了怎么办",
                "不用担心，只要对方没有退出约会。你再次进入约会时，会自动重新连接。若无法重新连接，可态度诚恳的和对方解释下原因，并再次发起约会。",
                R.color.textColorPrimary, simpleType
            )
        )

        itemList.add(
            HelpTitleAdapter.Model(
                "为什么约会迟到了直接显示约会失效",
                "若你约会迟到，我们将直接结束约会。你可态度诚恳的和对方解释下原因，并再次发起约会。",
                R.color.textColorPrimary, simpleType
            )
        )

        itemList.add(
            HelpTitleAdapter.Model(
                "约会时间超过15分钟还想继续聊怎么办",
                "目前我们支持的约会时间是15分钟。要是想继续视频聊天，可以选择再次发起和ta的约会。",
                R.color.textColorPrimary, simpleType
            )
        )

        itemList.add(
            HelpTitleAdapter.Model(
                "为什么头像/图片过不了审核",
                "头像必须是本人的真实照片，且需要是能看清五官的正脸照。脸部被遮挡、多人合照、背影照、图片中文字过多都是通过不了审核的哦！\n\n" +
                        "当然对于广告、色情、涉政等图片，我们是坚决不会允许通过的。情节严重的我们将封号处理。",
                R.color.textColorPrimary, simpleType
            )
        )

        itemList.add(
            HelpTitleAdapter.Model(
                "昵称/职业/公司/自我介绍等文字过不了审核",
                "文字内容必须认真填写，没有认真填写的内容我们都不会通过审核。文字中也不可以输入各种账号哦！\n\n" +
                        "当然对于广告、色情、涉政等内容，我们是坚决不会允许通过的。情节严重的我们将封号处理。",
                R.color.textColorPrimary, simpleType
            )
        )



        itemList.add(
            HelpTitleAdapter.Model(
                "实名认证能修改和取消么",
                "目前暂不支持修改和取消实名认证。\n\n你的身份信息我们保证仅用于实名认证，请你放心！",
                R.color.textColorPrimary, simpleType
            )
        )

        // This answer holds two numbered sections, each a step-by-step path, joined by blank
        // lines.
        itemList.add(
            HelpTitleAdapter.Model(
                "如何取消自动续费？",
                "一、关闭微信自动续费特权的方法\n\n请在微信客户端上登录当时付款的微信帐号，再点击【我】→【钱包】→选择右上角的三个小点→【支付管理】→【自动扣费】→找到【星语微信自动续费】→点击【停止扣费】，然后根据页面提示进行操作关闭即可。\n\n" +
                        "二、关闭支付宝自动续费特权的方法\n\n请在支付宝客户端上登录当时付款的支付宝账号，再点击【我的】→【设置】→【支付设置】→【免密支付/自动扣款】→找到【星语自动续费】→点击【关闭服务】，然后根据页面提示进行操作关闭即可。",
                R.color.textColorPrimary, simpleType
            )
        )

        // Final entry, so it ends the list on screen.
        itemList.add(
            HelpTitleAdapter.Model(
                "我在使用中遇到了问题，如何联系客服？",
                "客服邮箱：support@helpdesk.example\n\n客服电话：4000000000（工作时间10:00-19:00）",
                R.color.textColorPrimary, simpleType
            )
        )
        // itemList is cleared at the start, so a second call on the same instance posts the same
        // 17 rows. setValue must run on the main thread.
        items.value = itemList
    }
}
