// Stand-in for ChatKit's MessageInput (com.github.stfalcon:chatkit is not served by Maven Central):
// a text field with an attachment button and a send button, reporting typing as it starts and stops.
package com.stfalcon.chatkit.messages

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

class MessageInput @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface InputListener {
        /** Returns true when the text was taken, which clears the field. */
        fun onSubmit(input: CharSequence?): Boolean
    }

    interface TypingListener {
        fun onStartTyping()
        fun onStopTyping()
    }

    interface AttachmentsListener {
        fun onAddAttachments()
    }

    val inputEditText = EditText(context)
    private val attachmentButton = Button(context)
    private val sendButton = Button(context)
    private var inputListener: InputListener? = null
    private var typingListener: TypingListener? = null
    private var attachmentsListener: AttachmentsListener? = null
    private val handler = Handler(Looper.getMainLooper())
    private var typing = false
    private val stopTyping = Runnable {
        if (typing) {
            typing = false
            typingListener?.onStopTyping()
        }
    }

    init {
        gravity = Gravity.CENTER_VERTICAL
        // The attachment button always shows here, and no ChatKit layout attributes are read.
        // ChatKit hides the button unless `showAttachmentButton` is set.
        attachmentButton.text = "Attach"
        sendButton.text = "Send"
        inputEditText.hint = "Message"
        addView(attachmentButton)
        addView(inputEditText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(sendButton)

        attachmentButton.setOnClickListener { attachmentsListener?.onAddAttachments() }
        sendButton.setOnClickListener {
            val text = inputEditText.text
            if (text.isNotBlank() && inputListener?.onSubmit(text) == true) {
                inputEditText.setText("")
            }
        }
        inputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                handler.removeCallbacks(stopTyping)
                // Clearing the field reports the stop of typing at once here. ChatKit's input only
                // restarts its timer while text is present, so there the stop comes after the
                // delay.
                if (s.isEmpty()) {
                    stopTyping.run()
                    return
                }
                if (!typing) {
                    typing = true
                    typingListener?.onStartTyping()
                }
                handler.postDelayed(stopTyping, TYPING_TIMEOUT_MS)
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    fun setInputListener(listener: InputListener) {
        inputListener = listener
    }

    fun setTypingListener(listener: TypingListener) {
        typingListener = listener
    }

    fun setAttachmentsListener(listener: AttachmentsListener) {
        attachmentsListener = listener
    }

    private companion object {
        const val TYPING_TIMEOUT_MS = 1500L
    }
}
