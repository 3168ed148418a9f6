/*
 * onViewCreated checks the button in each of five radio groups whose tag equals the current value
 * in Variables. The OK button reads the checked tags back into Variables, dismisses the dialog and
 * runs callback. The tags must match the stored values exactly: check throws when no button
 * carries the value, and checked expects a checked button. The card face is stored as a colour but
 * shown as the tags "dark" and "light".
 */
package com.galvivo.katesh

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.DialogFragment

/**
 * The options: game mode, play direction, table, card back and card face. Each choice is a radio
 * button whose tag is the value it sets; confirming applies them and calls callback.
 */
class OptionsDialogFragment : DialogFragment() {
    @JvmField
    var callback: Callback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_options, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        check(R.id.optionGameMode, Variables.VETEM_LOJA)
        check(R.id.optionDirection, Variables.clockwiseDirection.toString())
        check(R.id.optionTable, Variables.table_bg)
        check(R.id.optionCardBack, Variables.card_backface)
        // Any colour other than DARK_BLACK, including LIGHT_WHITE, checks "light".
        check(R.id.optionCardFace, if (Variables.card_frontface_bg == Variables.DARK_BLACK) "dark" else "light")

        view.findViewById<View>(R.id.optionsOk).setOnClickListener {
            Variables.VETEM_LOJA = checked(R.id.optionGameMode)
            // The direction tags are "true" and "false"; toBoolean gives false for any other text.
            Variables.clockwiseDirection = checked(R.id.optionDirection).toBoolean()
            Variables.table_bg = checked(R.id.optionTable)
            Variables.card_backface = checked(R.id.optionCardBack)
            Variables.card_frontface_bg = if (checked(R.id.optionCardFace) == "dark") Variables.DARK_BLACK else Variables.LIGHT_FRONTFACE
            dismiss()
            callback?.callback()
        }
    }

    private fun check(group: Int, value: String) {
        requireView().findViewById<RadioGroup>(group).findViewWithTag<RadioButton>(value).isChecked = true
    }

    private fun checked(group: Int): String {
        val radioGroup = requireView().findViewById<RadioGroup>(group)
        return radioGroup.findViewById<RadioButton>(radioGroup.checkedRadioButtonId).tag as String
    }
}
