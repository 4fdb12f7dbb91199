package ai.solsavia.web.view

/** Told when the close button of an SDK web page is released. */
fun interface OnCloseBtnClickListener {
    fun closeActivity()
}
