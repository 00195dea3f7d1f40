/*
 * Drives an on-screen mascot that walks the user through a donation or rating prompt as a small
 * state machine. init binds the views and arms the mascot's click, start picks the first state
 * from which payment apps are installed, and goAction dispatches the current state to a step
 * method that rewrites the card text and three buttons. Button clicks and backAction change state
 * and call goAction again. Most visual changes are posted on one Handler with fixed delays, so
 * each step's fades, text swaps and resets depend on their relative timings. bye always ends the
 * sequence by returning to STATE_INIT.
 */
package cyrevex.food.nutrition.donate

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.os.Environment
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.CardView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageButton
import android.widget.ImageView

import java.io.File
import java.io.InputStream

import cyrevex.food.nutrition.MonkeyMain
import cyrevex.food.nutrition.R

/**
 * State codes read by goAction, backAction and getWords; the values only need to be distinct, and
 * STATE_INIT is the only state in which a mascot click restarts the flow.
 */
private const val STATE_INIT = 0
private const val STATE_GREETING = 100
private const val STATE_GREETING_RATE = 200
private const val STATE_GO_INVISIBLE = 300
private const val STATE_GRATEFUL_INVISIBLE = 400
private const val STATE_BYE_INVISIBLE = 500
private const val STATE_BYE_READING = 600
private const val STATE_EXPLAIN_ALIPAY = 700
private const val STATE_EXPLAIN_WECHAT = 800

class Agent47(private val activity: MonkeyMain) {
    /**
     * Current step of the dialogue; backAction and the button listeners change it before calling
     * goAction.
     */
    private var state = STATE_INIT//0:飞走
    /**
     * True only while backAction is driving goAction; goAction clears it afterwards, so greeting
     * can tell a back press from a fresh entry.
     */
    private var isBack = false
    /**
     * Page of the WeChat scan-help carousel, kept in 0..3 by the prev/next buttons so getScanRes
     * never returns -1 from a click.
     */
    private var scanIdx = 0

    /**
     * Filled by start and read when the greeting buttons are laid out; they are not refreshed
     * until start runs again.
     */
    private var installedAlipay = false
    private var installedWechat = false

    /**
     * ARGB color for the overlay while the dialogue is open; the alpha byte below 0xFF lets the
     * screen behind show through.
     */
    private val milk = 0x7FFFFFFF
    /**
     * Same color with a zero alpha byte, so the overlay becomes fully see-through once bye resets
     * it.
     */
    private val transparent = 0x00FFFFFF

    private lateinit var agentRoot: View
    private lateinit var agent47: ImageView

    private lateinit var agentCard: CardView
    private lateinit var agentWord: AppCompatTextView
    private lateinit var agentBt1: AppCompatButton
    private lateinit var agentBt2: AppCompatButton
    private lateinit var agentBt3: AppCompatButton
    private lateinit var agentScan: View

    /**
     * Created in init; like the lateinit views, it must exist before any other method runs, or
     * Kotlin throws on first access.
     */
    private lateinit var handler: Handler
    /**
     * Must be called once before start or backAction, because it fills every lateinit field. The
     * mascot's drawable is assumed to be an AnimationDrawable; the casts throw otherwise.
     */
    fun init() {
        handler = Handler()
        agent47 = activity.findViewById(R.id.agent47)
        agentScan = activity.findViewById(R.id.agent_scan_division)
        agentRoot = activity.findViewById(R.id.agent_root)
        agentCard = activity.findViewById(R.id.agent_card)
        agentWord = activity.findViewById(R.id.agent_words)
        agentBt1 = activity.findViewById(R.id.agent_button1)
        agentBt2 = activity.findViewById(R.id.agent_button2)
        agentBt3 = activity.findViewById(R.id.agent_button3)
        (agent47.drawable as AnimationDrawable).start()
        // Outside the dialogue (STATE_INIT) a click opens it; during the dialogue a click only
        // restarts the mascot's frame animation from the first frame.
        agent47.setOnClickListener {
            if (state == STATE_INIT)//飞走了
                start()
            else {
                (agent47.drawable as AnimationDrawable).stop()
                (agent47.drawable as AnimationDrawable).start()
            }
        }
        fadeIn(agentRoot, 500)
    }

    fun start() {
        // Installation is checked on every start, so a payment app installed since the last visit
        // is picked up.
        installedWechat = WeiXinDonate.hasInstalledWeiXinClient(activity)
        installedAlipay = AlipayDonate.hasInstalledAlipayClient(activity)
        // With at least one payment app the donation greeting is used; with neither, the flow
        // falls back to asking for a rating.
        state = if (installedAlipay || installedWechat) {
            STATE_GREETING
        } else {
            STATE_GREETING_RATE
        }
        goAction()
    }

    /**
     * Single dispatch point for every state change. STATE_INIT has no branch, so calling it in
     * that state does nothing except clear isBack.
     */
    private fun goAction() {
        when (state) {
            STATE_GREETING -> greeting()
            STATE_GREETING_RATE -> greetingRate()
            STATE_GO_INVISIBLE -> goInvisible(false)
            STATE_GRATEFUL_INVISIBLE -> goInvisible(true)
            STATE_BYE_INVISIBLE -> bye(true)
            STATE_BYE_READING -> bye(false)
            STATE_EXPLAIN_ALIPAY -> explainAlipay()
            STATE_EXPLAIN_WECHAT -> explainWechat()
        }
        // Runs after the step method returns, so only the synchronous part of a step sees isBack
        // as true; posted runnables see false.
        isBack = false
    }

    /**
     * Returns false only in STATE_INIT, letting the caller handle the back press itself. Because
     * bye sets STATE_INIT before returning, the BYE states are never current here and fall through
     * to the final return true.
     */
    fun backAction(): Boolean {
        isBack = true
        when (state) {
            STATE_INIT -> {
                isBack = false
                return false
            }

            // Back from either greeting offers the goodbye choices rather than closing
            // immediately.
            STATE_GREETING, STATE_GREETING_RATE -> {
                state = STATE_GO_INVISIBLE
                goAction()
                return true
            }

            STATE_GO_INVISIBLE, STATE_GRATEFUL_INVISIBLE -> {
                state = STATE_BYE_READING
                goAction()
                return true
            }

            STATE_EXPLAIN_ALIPAY -> {
                state = STATE_GREETING
                goAction()
                return true
            }

            // Leaving the WeChat explanation hides the carousel at once, without a fade, before
            // the greeting card is rebuilt.
            STATE_EXPLAIN_WECHAT -> {
                state = STATE_GREETING
                agentScan.visibility = View.GONE
                goAction()
                return true
            }

        }
        return true
    }


    /**
     * Fades the card out 200 ms in for 500 ms, then at 700 ms, after that fade ends, swaps in the
     * WeChat steps, rewires the buttons and shows the scan carousel.
     */
    private fun explainWechat() {
        val delay = 700L
        handler.postDelayed({
            fadeOut(agentCard, 500)
        }, 200)
        handler.postDelayed({
            agentWord.text = getWords(STATE_EXPLAIN_WECHAT)
            agentBt1.visibility = View.VISIBLE
            agentBt1.setText(R.string.agent_confirm)
            // Confirm runs checkPerms, then 200 ms later hides the carousel and moves to the
            // grateful goodbye.
            agentBt1.setOnClickListener {
                checkPerms()
                handler.postDelayed({
                    explainWechatUnsettleScan()
                    state = STATE_GRATEFUL_INVISIBLE
                    goAction()
                }, 200)
            }
            agentBt2.visibility = View.VISIBLE
            agentBt2.setText(R.string.agent_choose_alipay)
            // Switching to Alipay hides the carousel first, because explainAlipay never touches
            // it.
            agentBt2.setOnClickListener {
                explainWechatUnsettleScan()
                state = STATE_EXPLAIN_ALIPAY
                goAction()
            }
            agentBt3.visibility = View.GONE

            fadeIn(agentCard, 500)
            explainWechatSettleScan()
        }, delay)
    }

    /**
     * Resets the carousel to page 0 each time it is shown and replaces both click listeners, so
     * listeners from earlier visits are discarded.
     */
    private fun explainWechatSettleScan() {
        fadeIn(agentScan, 500)
        scanIdx = 0
        val scanImage = agentScan.findViewById<ImageView>(R.id.agent_scan_image)
        val prev = agentScan.findViewById<ImageButton>(R.id.agent_scan_prev)
        val next = agentScan.findViewById<ImageButton>(R.id.agent_scan_next)
        // scanIdx was just set to 0, so prev always starts hidden and next always starts visible.
        if (scanIdx == 0) prev.visibility = View.INVISIBLE
        next.visibility = if (scanIdx == 3) View.INVISIBLE else View.VISIBLE
        scanImage.setImageResource(getScanRes(scanIdx))
        // Example: from page 2, next makes scanIdx 3, hides next and cross-fades to scan_04; prev
        // then makes it 2 and shows next again.
        next.setOnClickListener {
            scanIdx++
            if (scanIdx == 3) next.visibility = View.INVISIBLE
            if (scanIdx > 0) prev.visibility = View.VISIBLE
            imageChange(scanImage, getScanRes(scanIdx))
        }
        prev.setOnClickListener {
            scanIdx--
            if (scanIdx < 3) next.visibility = View.VISIBLE
            if (scanIdx == 0) prev.visibility = View.INVISIBLE
            imageChange(scanImage, getScanRes(scanIdx))
        }
    }

    /**
     * Maps carousel page 0..3 to its image; any other index yields -1, which is not a valid
     * resource.
     */
    private fun getScanRes(scanIdx: Int) = when (scanIdx) {
        0 -> R.drawable.scan_01
        1 -> R.drawable.scan_02
        2 -> R.drawable.scan_03
        3 -> R.drawable.scan_04
        else -> -1
    }

    private fun explainWechatUnsettleScan() {
        scanIdx = 0
        fadeOut(agentScan, 500)
    }

    /**
     * Uses the same 200 ms fade-out and 700 ms rebuild timing as explainWechat, with only the
     * confirm button shown.
     */
    private fun explainAlipay() {
        val delay = 700L
        handler.postDelayed({
            fadeOut(agentCard, 500)
        }, 200)
        handler.postDelayed({
            agentWord.text = getWords(STATE_EXPLAIN_ALIPAY)
            agentBt1.visibility = View.VISIBLE
            agentBt1.setText(R.string.agent_confirm)
            // Launches the Alipay client with a fixed code string, then 200 ms later moves to the
            // grateful goodbye.
            agentBt1.setOnClickListener {
                AlipayDonate.startAlipayClient(activity, "ALIPAY_QR_CODE_PLACEHOLDER")
                handler.postDelayed({
                    state = STATE_GRATEFUL_INVISIBLE
                    goAction()
                }, 200)
            }
            agentBt2.visibility = View.GONE
            agentBt3.visibility = View.GONE

            fadeIn(agentCard, 500)
        }, delay)
    }


    /**
     * On a fresh entry (delay 400), the overlay fades out from 200 ms to 400 ms; at 400 ms it
     * turns the semi-opaque color, becomes clickable, gets the waving image and text, and fades in
     * over 500 ms. The status bar changes at 800 ms and the new frame animation starts at 1000 ms.
     * After a back press only the card cross-fades.
     */
    private fun greeting()
    {
        if (!isBack) {
            val delay = 400L
            handler.postDelayed({
                fadeOut(agentRoot, delay / 2)
            }, delay / 2)
            handler.postDelayed({
                agentRoot.setBackgroundColor(milk)
                // Making the overlay clickable lets it take touches while the dialogue is open;
                // bye turns this off again.
                agentRoot.isClickable = true
                agent47.setImageResource(R.drawable.agent_saying_hi)
                agentWord.text = getWords(STATE_GREETING)
                agentCard.visibility = View.VISIBLE
                fadeIn(agentRoot, 500)
            }, delay)
            handler.postDelayed({
                activity.window.statusBarColor = activity.resources.getColor(R.color.teal_300)
            }, delay * 2)
            handler.postDelayed({
                (agent47.drawable as AnimationDrawable).start()
            }, delay * 2 + 200)
            // The buttons are set straight away, before the posted fade-in makes the card visible.
            settleGreetingButtons()

        } else {
            // Back path: the card fades out over 500 ms, and its text and buttons are replaced
            // only after that fade has ended.
            fadeOut(agentCard, 500)
            handler.postDelayed({
                agentWord.text = getWords(STATE_GREETING)
                settleGreetingButtons()
                fadeIn(agentCard, 500)
            }, 500)
        }
    }


    /**
     * Button 1 leads to Alipay and button 2 to WeChat, each shown only if its app was found by
     * start; button 3 (goodbye) is always shown.
     */
    private fun settleGreetingButtons() {
        agentBt1.visibility = if (installedAlipay) View.VISIBLE else View.GONE
        agentBt1.setText(R.string.agent_alipay)
        agentBt1.setOnClickListener {
            state = STATE_EXPLAIN_ALIPAY
            goAction()
        }
        agentBt2.visibility = if (installedWechat) View.VISIBLE else View.GONE
        agentBt2.setText(R.string.agent_wechat)
        agentBt2.setOnClickListener {
            state = STATE_EXPLAIN_WECHAT
            goAction()
        }
        agentBt3.visibility = View.VISIBLE
        agentBt3.setText(R.string.agent_goodbye)
        agentBt3.setOnClickListener {
            state = STATE_GO_INVISIBLE
            goAction()
        }
        // Repeats the GONE choice made by the visibility lines above; the result is the same
        // either way.
        if (!installedAlipay)
            agentBt1.visibility = View.GONE
        if (!installedWechat)
            agentBt2.visibility = View.GONE
    }

    /**
     * Same timing as greeting, but with the rating text and rating buttons.
     */
    private fun greetingRate()    //未安装捐赠组件
    {
        if (!isBack) {
            val delay = 400L
            handler.postDelayed({
                fadeOut(agentRoot, delay / 2)
            }, delay / 2)
            handler.postDelayed({
                agentRoot.setBackgroundColor(milk)
                agentRoot.isClickable = true
                agent47.setImageResource(R.drawable.agent_saying_hi)
                agentWord.text = getWords(STATE_GREETING_RATE)

                agentCard.visibility = View.VISIBLE
                fadeIn(agentRoot, 500)
            }, delay)
            handler.postDelayed({
                activity.window.statusBarColor = activity.resources.getColor(R.color.teal_300)
            }, delay * 2)
            handler.postDelayed({
                (agent47.drawable as AnimationDrawable).start()
            }, delay * 2 + 200)
            settleGreetingRateButtons()
        } else {
            fadeOut(agentCard, 500)
            handler.postDelayed({
                // This branch shows the donation greeting text rather than the rating text.
                agentWord.text = getWords(STATE_GREETING)
                settleGreetingRateButtons()
                fadeIn(agentCard, 500)
            }, 500)
        }
    }


    /**
     * Button 1 (consider rating) leads to the grateful goodbye, button 3 to the plain goodbye;
     * button 2 is hidden.
     */
    private fun settleGreetingRateButtons() {
        agentBt1.visibility = View.VISIBLE
        agentBt1.setText(R.string.agent_consider)
        agentBt1.setOnClickListener {
            state = STATE_GRATEFUL_INVISIBLE
            goAction()
        }
        agentBt2.visibility = View.GONE

        agentBt3.visibility = View.VISIBLE
        agentBt3.setText(R.string.agent_goodbye)
        agentBt3.setOnClickListener {
            state = STATE_GO_INVISIBLE
            goAction()
        }
    }

    /**
     * grateful only picks the message; both paths then offer the same two choices: reading mode
     * (mascot stays) or invisible (mascot leaves).
     */
    private fun goInvisible(grateful: Boolean)
    {
        val words = if (grateful) R.string.agent_grateful else R.string.agent_go_invisible
        val delay = 500L
        // The goodbye image starts its frame animation at once, while the card change waits until
        // 700 ms.
        agent47.setImageResource(R.drawable.agent_goodbye)
        (agent47.drawable as AnimationDrawable).start()
        handler.postDelayed({
            fadeOut(agentCard, delay)
        }, 200)
        handler.postDelayed({
            agentWord.setText(words)
            agentBt1.visibility = View.VISIBLE
            agentBt1.setText(R.string.agent_ok)
            agentBt1.setOnClickListener {
                state = STATE_BYE_READING
                goAction()
            }
            agentBt2.visibility = View.VISIBLE
            agentBt2.setText(R.string.agent_invisible)
            agentBt2.setOnClickListener {
                state = STATE_BYE_INVISIBLE
                goAction()
            }
            agentBt3.visibility = View.GONE
            fadeIn(agentCard, delay)
        }, 700)
    }


    /**
     * Timeline: card fades out from 200 ms for 500 ms, goodbye text fades in at 700 ms, the whole
     * overlay fades out from 1400 ms to 2400 ms, the status bar resets at 2000 ms, and at 2400 ms
     * the overlay is reset and the card and carousel are hidden. When not invisible, the reading
     * mascot fades back in at 2500 ms and animates at 2900 ms.
     */
    private fun bye(invisible: Boolean)         //飞走惹
    {
        val delay1 = 500L
        val delay2 = 1000L
        handler.postDelayed({
            fadeOut(agentCard, delay1)
        }, 200)
        handler.postDelayed({
            agentWord.setText(getWords(STATE_BYE_READING))
            // INVISIBLE rather than GONE keeps the buttons' space, so the card does not resize
            // while the goodbye text is shown.
            agentBt1.visibility = View.INVISIBLE
            agentBt2.visibility = View.INVISIBLE
            agentBt3.visibility = View.INVISIBLE
            fadeIn(agentCard, delay1)
        }, 700)
        handler.postDelayed({
            fadeOut(agentRoot, delay2)
        }, 1400)
        handler.postDelayed({
            activity.window.statusBarColor = activity.resources.getColor(R.color.teal_600)
        }, 2000)
        handler.postDelayed({
            // Once the overlay stops taking clicks and turns transparent, the screen behind it is
            // usable again.
            agentRoot.isClickable = false
            agentRoot.setBackgroundColor(transparent)
            agentCard.visibility = View.GONE
            agentScan.visibility = View.GONE
        }, 2400)

        if (!invisible) {
            handler.postDelayed({
                agent47.setImageResource(R.drawable.agent_reading)
                // The root was set GONE by the fade-out at 2400 ms, so it must be made visible
                // again for the reading mascot to appear.
                agentRoot.visibility = View.VISIBLE
                fadeIn(agent47, 500)
            }, 2500)
            handler.postDelayed({
                (agent47.drawable as AnimationDrawable).start()
            }, 2900)

        }
        // Set at once, not after the timeline ends, so a back press or mascot click during the
        // goodbye already sees STATE_INIT.
        state = STATE_INIT
    }

    /**
     * Both BYE states share one message; states without text get an empty string.
     */
    private fun getWords(stateInt: Int): SpannableString {
        return when (stateInt) {
            STATE_GREETING -> greetingWords()
            STATE_GREETING_RATE -> greetingRateWords()
            STATE_BYE_INVISIBLE, STATE_BYE_READING -> goodbyeWords()
            STATE_EXPLAIN_ALIPAY -> explainAlipayWords()
            STATE_EXPLAIN_WECHAT -> explainWechatWords()

            else -> SpannableString("")
        }
    }

    /**
     * Highlighted ranges are built as offsets in the text: each entry is the length of a prefix of
     * the text, and consecutive pairs form [start, end) ranges. Here 12 entries give 6 white bold
     * ranges. Each prefix must match the text exactly, or the offsets land on the wrong
     * characters.
     */
    private fun explainWechatWords(): SpannableString {
        val text = "微信捐赠的步骤有些麻烦，需要您从相册选择二维码图片，感谢您的耐心。\n\n1.当点击「好的」按钮后，会跳转到微信扫一扫页面；\n2.在扫一扫页面，点击右上角「三个点」；\n3.在底部选择「从相册选择图片」；\n4.选择第一张图片。"
        val styleSignPos = arrayListOf<Int>()
        styleSignPos.add(15)
        styleSignPos.add("微信捐赠的步骤有些麻烦，需要您从相册选择二维码图片".length)
        styleSignPos.add("微信捐赠的步骤有些麻烦，需要您从相册选择二维码图片，感谢您的耐心。\n\n1.当点击「好的」按钮后，会跳转到".length)
        styleSignPos.add("微信捐赠的步骤有些麻烦，需要您从相册选择二维码图片，感谢您的耐心。\n\n1.当点击「好的」按钮后，会跳转到微信扫一扫".length)
        styleSignPos.add("微信捐赠的步骤有些麻烦，需要您从相册选择二维码图片，感谢您的耐心。\n\n1.当点击「好的」按钮后，会跳转到微信扫一扫页面；\n2.在扫一扫页面，点击右上角".length)
        styleSignPos.add("微信捐赠的步骤有些麻烦，需要您从相册选择二维码图片，感谢您的耐心。\n\n1.当点击「好的」按钮后，会跳转到微信扫一扫页面；\n2.在扫一扫页面，点击右上角「三个点」".length)
        styleSignPos.add("微信捐赠的步骤有些麻烦，需要您从相册选择二维码图片，感谢您的耐心。\n\n1.当点击「好的」按钮后，会跳转到微信扫一扫页面；\n2.在扫一扫页面，点击右上角「三个点」；\n3.在".length)
        styleSignPos.add("微信捐赠的步骤有些麻烦，需要您从相册选择二维码图片，感谢您的耐心。\n\n1.当点击「好的」按钮后，会跳转到微信扫一扫页面；\n2.在扫一扫页面，点击右上角「三个点」；\n3.在底部".length)
        styleSignPos.add("微信捐赠的步骤有些麻烦，需要您从相册选择二维码图片，感谢您的耐心。\n\n1.当点击「好的」按钮后，会跳转到微信扫一扫页面；\n2.在扫一扫页面，点击右上角「三个点」；\n3.在底部选择".length)
        styleSignPos.add("微信捐赠的步骤有些麻烦，需要您从相册选择二维码图片，感谢您的耐心。\n\n1.当点击「好的」按钮后，会跳转到微信扫一扫页面；\n2.在扫一扫页面，点击右上角「三个点」；\n3.在底部选择「从相册选择图片」".length)
        styleSignPos.add("微信捐赠的步骤有些麻烦，需要您从相册选择二维码图片，感谢您的耐心。\n\n1.当点击「好的」按钮后，会跳转到微信扫一扫页面；\n2.在扫一扫页面，点击右上角「三个点」；\n3.在底部选择「从相册选择图片」；\n4.选择".length)
        styleSignPos.add("微信捐赠的步骤有些麻烦，需要您从相册选择二维码图片，感谢您的耐心。\n\n1.当点击「好的」按钮后，会跳转到微信扫一扫页面；\n2.在扫一扫页面，点击右上角「三个点」；\n3.在底部选择「从相册选择图片」；\n4.选择第一张图片".length)

        val ret = SpannableString(text)
        var i = 0
        // Reads entries two at a time, so the list must have an even size, or styleSignPos[i + 1]
        // goes out of bounds on the last pass.
        while (i < styleSignPos.size) {
            val bss = StyleSpan(Typeface.BOLD)
            val fcs = ForegroundColorSpan(Color.WHITE)

            // Fresh span objects are made for each range because one span object can cover only
            // one range in a Spannable.
            ret.setSpan(fcs, styleSignPos[i], styleSignPos[i + 1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ret.setSpan(bss, styleSignPos[i], styleSignPos[i + 1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            i += 2
        }
        return ret
    }

    private fun goodbyeWords(): SpannableString {
        // Example: the prefix up to the blank line is 5 characters long, and the second entry is
        // 15 (the text without its final full stop), so the single highlighted range is [5, 15).
        val text = "好的。\n\n愿0和1永远与您同在。"
        val styleSignPos = arrayListOf<Int>()
        styleSignPos.add(5)
        styleSignPos.add("好的。\n\n愿0和1永远与您同在".length)

        val ret = SpannableString(text)
        var i = 0
        while (i < styleSignPos.size) {
            val bss = StyleSpan(Typeface.BOLD)
            val fcs = ForegroundColorSpan(Color.WHITE)

            ret.setSpan(fcs, styleSignPos[i], styleSignPos[i + 1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ret.setSpan(bss, styleSignPos[i], styleSignPos[i + 1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            i += 2
        }
        return ret
    }

    private fun explainAlipayWords(): SpannableString {
        val text = "点击「好的」将会转到支付宝，需要您无操作等待，直到转账页面出现。\n\n非常感谢您的耐心。"
        val styleSignPos = arrayListOf<Int>()
        // 17 is the length of the text's opening prefix before the wait instruction; the range
        // ends just before the first full stop after it.
        styleSignPos.add(17)
        styleSignPos.add("点击「好的」将会转到支付宝，需要您无操作等待，直到转账页面出现".length)

        val ret = SpannableString(text)
        var i = 0
        while (i < styleSignPos.size) {
            val bss = StyleSpan(Typeface.BOLD)
            val fcs = ForegroundColorSpan(Color.WHITE)

            ret.setSpan(fcs, styleSignPos[i], styleSignPos[i + 1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ret.setSpan(bss, styleSignPos[i], styleSignPos[i + 1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            i += 2
        }
        return ret
    }

    private fun greetingRateWords(): SpannableString {
        val text = "很高兴您注意到了我，我是Agent47，我代贫穷的主人向您问好。\n\n这个应用定然有许多不尽如人意的地方，可它却是主人" +
                "尽心尽力的第一个独立小作。\n\n如果您觉得它还算不错，可以在下载应用的地方，如应用宝、华为应用市场，给这个应用一个好评。"
        val styleSignPos = arrayListOf<Int>()
        // 8 offsets give 4 highlighted ranges; the first two match the ones in greetingWords,
        // since both texts begin the same way.
        styleSignPos.add(22)
        styleSignPos.add("很高兴您注意到了我，我是Agent47，我代贫穷的主人向您问好".length)
        styleSignPos.add("很高兴您注意到了我，我是Agent47，我代贫穷的主人向您问好。\n\n这个应用定然有许多不尽如人意的地方，可它却是主人".length)
        styleSignPos.add("很高兴您注意到了我，我是Agent47，我代贫穷的主人向您问好。\n\n这个应用定然有许多不尽如人意的地方，可它却是主人尽心尽力".length)
        styleSignPos.add("很高兴您注意到了我，我是Agent47，我代贫穷的主人向您问好。\n\n这个应用定然有许多不尽如人意的地方，可它却是主人尽心尽力的第一个独立小作。\n\n如果您觉得它还算不错，可以在".length)
        styleSignPos.add("很高兴您注意到了我，我是Agent47，我代贫穷的主人向您问好。\n\n这个应用定然有许多不尽如人意的地方，可它却是主人尽心尽力的第一个独立小作。\n\n如果您觉得它还算不错，可以在下载应用的地方".length)
        styleSignPos.add("很高兴您注意到了我，我是Agent47，我代贫穷的主人向您问好。\n\n这个应用定然有许多不尽如人意的地方，可它却是主人尽心尽力的第一个独立小作。\n\n如果您觉得它还算不错，可以在下载应用的地方，如应用宝、华为应用市场，给这个应用".length)
        styleSignPos.add("很高兴您注意到了我，我是Agent47，我代贫穷的主人向您问好。\n\n这个应用定然有许多不尽如人意的地方，可它却是主人尽心尽力的第一个独立小作。\n\n如果您觉得它还算不错，可以在下载应用的地方，如应用宝、华为应用市场，给这个应用一个好评".length)


        val ret = SpannableString(text)
        var i = 0
        while (i < styleSignPos.size) {
            val bss = StyleSpan(Typeface.BOLD)
            val fcs = ForegroundColorSpan(Color.WHITE)

            ret.setSpan(fcs, styleSignPos[i], styleSignPos[i + 1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ret.setSpan(bss, styleSignPos[i], styleSignPos[i + 1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            i += 2
        }
        return ret
    }

    private fun greetingWords(): SpannableString {
        val text = "很高兴您注意到了我，我是Agent47，我代贫穷的主人向您问好。\n\n这个应用定然有许多不尽如人意的地方，可它却是主人" +
                "尽心尽力的第一个独立小作。\n\n如果您觉得它还算不错，可以通过「捐赠」" +
                "来鼓励一下贫穷的主人，金额并不重要，" +
                "您的认同对主人来说意义重大。"
        val styleSignPos = arrayListOf<Int>()
        // 10 offsets give 5 highlighted ranges. These must be updated together with the text
        // whenever the wording changes.
        styleSignPos.add(22)
        styleSignPos.add("很高兴您注意到了我，我是Agent47，我代贫穷的主人向您问好".length)
        styleSignPos.add("很高兴您注意到了我，我是Agent47，我代贫穷的主人向您问好。\n\n这个应用定然有许多不尽如人意的地方，可它却是主人".length)
        styleSignPos.add("很高兴您注意到了我，我是Agent47，我代贫穷的主人向您问好。\n\n这个应用定然有许多不尽如人意的地方，可它却是主人尽心尽力".length)
        styleSignPos.add("很高兴您注意到了我，我是Agent47，我代贫穷的主人向您问好。\n\n这个应用定然有许多不尽如人意的地方，可它却是主人尽心尽力的第一个独立小作。\n\n如果您觉得它还算不错，可以通过".length)
        styleSignPos.add("很高兴您注意到了我，我是Agent47，我代贫穷的主人向您问好。\n\n这个应用定然有许多不尽如人意的地方，可它却是主人尽心尽力的第一个独立小作。\n\n如果您觉得它还算不错，可以通过「捐赠」".length)
        styleSignPos.add("很高兴您注意到了我，我是Agent47，我代贫穷的主人向您问好。\n\n这个应用定然有许多不尽如人意的地方，可它却是主人尽心尽力的第一个独立小作。\n\n如果您觉得它还算不错，可以通过「捐赠」来鼓励一下贫穷的主人，金额并不重要，".length)
        styleSignPos.add("很高兴您注意到了我，我是Agent47，我代贫穷的主人向您问好。\n\n这个应用定然有许多不尽如人意的地方，可它却是主人尽心尽力的第一个独立小作。\n\n如果您觉得它还算不错，可以通过「捐赠」来鼓励一下贫穷的主人，金额并不重要，您的认同".length)
        styleSignPos.add("很高兴您注意到了我，我是Agent47，我代贫穷的主人向您问好。\n\n这个应用定然有许多不尽如人意的地方，可它却是主人尽心尽力的第一个独立小作。\n\n如果您觉得它还算不错，可以通过「捐赠」来鼓励一下贫穷的主人，金额并不重要，您的认同对主人来说".length)
        styleSignPos.add("很高兴您注意到了我，我是Agent47，我代贫穷的主人向您问好。\n\n这个应用定然有许多不尽如人意的地方，可它却是主人尽心尽力的第一个独立小作。\n\n如果您觉得它还算不错，可以通过「捐赠」来鼓励一下贫穷的主人，金额并不重要，您的认同对主人来说意义重大".length)


        val ret = SpannableString(text)
        var i = 0
        while (i < styleSignPos.size) {
            val bss = StyleSpan(Typeface.BOLD)
            val fcs = ForegroundColorSpan(Color.WHITE)

            ret.setSpan(fcs, styleSignPos[i], styleSignPos[i + 1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ret.setSpan(bss, styleSignPos[i], styleSignPos[i + 1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            i += 2
        }
        return ret
    }


    /**
     * Cross-fade: the 500 ms fade-out ends exactly when the image is swapped at 500 ms, and the
     * new image then fades in over 500 ms.
     */
    private fun imageChange(image: ImageView, toRes: Int) {
        fadeOut(image, 500)
        handler.postDelayed({
            image.setImageResource(toRes)
            fadeIn(image, 500)
        }, 1000 / 2)
    }


    /**
     * The view is made VISIBLE when the animation starts, so this also reveals views that fadeOut
     * left GONE.
     */
    private fun fadeIn(view: View, animationDuration: Long) {
        val fadeIn = AlphaAnimation(0f, 1f)
        fadeIn.interpolator = AccelerateInterpolator()
        fadeIn.duration = animationDuration
        fadeIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                view.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        view.startAnimation(fadeIn)
    }

    /**
     * The view is set GONE only when the animation ends, so later steps that rely on it being
     * hidden must wait for the full duration.
     */
    private fun fadeOut(view: View, animationDuration: Long) {
        val fadeOut = AlphaAnimation(1f, 0f)
        fadeOut.interpolator = AccelerateInterpolator()
        fadeOut.duration = animationDuration
        fadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                view.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        view.startAnimation(fadeOut)
    }


    /**
     * Reads the bundled raw image, decodes it, writes it to a fixed path under external storage,
     * and then opens WeChat with that path.
     */
    fun donateWeixin() {

        val inputStream: InputStream = activity.resources.openRawResource(R.raw.wechat)
        val saveQR = Environment.getExternalStorageDirectory().absolutePath + File.separator + "sample_dev" + File.separator + "wechat.png"
        val qrCode: Bitmap = BitmapFactory.decodeStream(inputStream)
        WeiXinDonate.saveDonateQrImage2SDCard(saveQR, qrCode)//保存捐赠的付款码图片到SD

        WeiXinDonate.donateViaWeiXin(activity, saveQR)//启动微信
    }

    /**
     * Public entry to re-open the WeChat explanation step from outside this class, for example
     * from the activity.
     */
    fun backToWechat() {
        state = STATE_EXPLAIN_WECHAT
        goAction()
    }

    /**
     * If either storage permission is missing, this calls donateWeixin; in every case it then asks
     * for both permissions with request code 500.
     */
    private fun checkPerms() {
        val permissionTest1 = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val permissionTest2 = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
        if (permissionTest1 != PackageManager.PERMISSION_GRANTED || permissionTest2 != PackageManager.PERMISSION_GRANTED) {
            donateWeixin()
        }
        ActivityCompat.requestPermissions(
            activity, arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ), 500
        )
    }
}
