// Stand-in for Google Play services' com.google.android.gms.tasks.OnSuccessListener (Play services can't run here).
package com.google.android.gms.tasks

fun interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult)
}
