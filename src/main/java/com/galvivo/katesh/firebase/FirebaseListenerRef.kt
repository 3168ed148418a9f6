/*
 * Wraps one database reference with up to one value listener and one child listener, attaching
 * whichever are non-null as soon as the object is built. removeEventListener detaches them from
 * the same reference and nulls each field, so a second call detaches nothing.
 */
package com.galvivo.katesh.firebase

import android.util.Log
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

class FirebaseListenerRef(
    val ref: DatabaseReference,
    var valueEventListener: ValueEventListener? = null,
    var childEventListener: ChildEventListener? = null
){

        /**
         * Attaching happens only here, so a listener assigned to a field after construction is not
         * attached by this class.
         */
        init {
            if (valueEventListener != null) {
                ref.addValueEventListener(valueEventListener!!)
                log("     Listening: $ref values")
            }
            if (childEventListener != null) {
                ref.addChildEventListener(childEventListener!!)
                log("     Listening: $ref child")
            }
        }

        fun removeEventListener(){
            if (valueEventListener != null) {
                ref.removeEventListener(valueEventListener!!)
                // Clearing the field keeps a repeated call from removing it again.
                valueEventListener = null
                log("Stop listening: $ref values")
            }

            if (childEventListener != null) {
                ref.removeEventListener(childEventListener!!)
                childEventListener = null
                log("Stop listening: $ref child")
            }
        }
        private fun log(message: String) {
            Log.d("firebaseListener", message)
        }

    }
