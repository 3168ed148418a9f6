/*
 * Common base for dialog fragments, with no behaviour added; UserProfileDialog extends it.
 */
package com.galvivo.katesh.firebase.tables

import androidx.fragment.app.DialogFragment

open class DefaultDialogFragment : DialogFragment()
