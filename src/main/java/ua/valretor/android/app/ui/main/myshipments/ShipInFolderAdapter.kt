/*
 * Lists the user's shipments in a RecyclerView and gives each row its actions: open the label PDF,
 * show the barcode, share the label, track, copy, edit and delete. Rows still open for payment get
 * a checkbox that the view model's showCheckboxes LiveData shows or hides. Selected barcodes are
 * kept in a companion list that every adapter instance shares, and each change is reported to the
 * host through CheckboxShipmentsPayable. Rows appear only after the host passes a list to setData.
 * Edit and delete run their requests on plain threads, then go back to the activity's UI thread to
 * change views or navigate.
 */
package ua.valretor.android.app.ui.main.myshipments

import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.util.Streams
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import java.util.Locale

import timber.log.Timber

import ua.valretor.android.app.R
import ua.valretor.android.app.model.Country
import ua.valretor.android.app.model.ParcelParameters
import ua.valretor.android.app.model.PostLabel
import ua.valretor.android.app.model.Shipment
import ua.valretor.android.app.model.editShipment.abroad.EditShipmentAbroadData
import ua.valretor.android.app.ui.activity.PopupActivity
import ua.valretor.android.app.ui.activity.apply.ApplyActivity
import ua.valretor.android.app.ui.activity.apply.PostalLabelAbroadPdfActivity
import ua.valretor.android.app.ui.activity.apply.PostalLabelPdfActivity
import ua.valretor.android.app.ui.main.tracking.TrackingActivity
import ua.valretor.android.app.ui.view.CheckBox
import ua.valretor.android.app.ui.view.TextView
import ua.valretor.android.app.util.DateUtil
import ua.valretor.android.app.util.Simplicity
import ua.valretor.android.app.viewmodel.UkrpostViewModel

/**
 * The activity serves as the context, the LifecycleOwner for observers and the host for dialogs
 * and popups. A null or empty userUuid hides the edit action in each row's menu.
 */
class ShipInFolderAdapter(
    val currentActivity: PopupActivity,
    private val ukrpostViewModel: UkrpostViewModel,
    var clickCheckbox: CheckboxShipmentsPayable,
    private val userUuid: String?
) :
    RecyclerView.Adapter<ShipInFolderAdapter.ShipmentHolder>() {
    val inflater: LayoutInflater = LayoutInflater.from(currentActivity)
    /**
     * Starts empty, so getItemCount is zero until setData supplies a list.
     */
    private var data: ArrayList<Shipment> = ArrayList()
    /**
     * One flag for the whole adapter, set by whichever row observer last received a showCheckboxes
     * value. While it is true, taps on a row's text, barcode or menu button toggle that row's
     * checkbox instead of opening anything.
     */
    private var checkBoxesAreVisible: Boolean = false

    /**
     * Companion state outlives any one adapter and is shared between instances, so a selection
     * made in one list is still there when another adapter binds the same barcode.
     */
    companion object {
        const val REQUEST_CODE_SETTINGS = 345
        const val SETTINGS_INTENT = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        /**
         * Holds the selection state from the most recent checkbox change or row tap.
         */
        var selectedItem: Boolean = false
        /**
         * Duration in milliseconds of the checkbox width animation.
         */
        var relativeDuration: Long = 200
        /**
         * Barcodes chosen for payment. Binding reads it to restore each checkbox, and the select
         * listener adds or removes entries before passing the whole list to the host.
         */
        var toPayBarcodesList = ArrayList<String>()
    }

    /**
     * Callbacks to the host. They report a row's selection change with its adapter position, the
     * full list of selected barcodes after each change, and the barcode of a shipment deleted from
     * the menu.
     */
    interface CheckboxShipmentsPayable {
        fun checkboxShipmentsPayI(chosenItemsPay: Boolean, position: Int)
        fun removeItemFromArrayList(barcode: String)
        fun setCheckAllCheckboxesI(checkAllCheckboxes: ArrayList<String>)
    }

    /**
     * Most views are looked up as nullable and used with null checks. The payment checkbox and
     * paid-status text are cast directly, so the layout must contain them. The three mutable
     * fields keep one observer, one shipment and one listener flag per holder across recycling.
     */
    class ShipmentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameTextView: TextView? = itemView.findViewById(R.id.name_textview)
        val descriptionTextView: TextView? = itemView.findViewById(R.id.description_textview)
        val button: View? = itemView.findViewById(R.id.menu_button)
        val dateTextView: TextView? = itemView.findViewById(R.id.date_textview)
        val shareButton: ImageView? = itemView.findViewById(R.id.share_button)
        val barcodeButton: ImageView? = itemView.findViewById(R.id.barcodeButton)
        val llEstimatedDelivery: LinearLayout? = itemView.findViewById(R.id.llEstimatedDelivery)
        val tvEstimatedDeliveryDate: TextView? = itemView.findViewById(R.id.tvEstimatedDeliveryDate)
        val checkboxShipmentsPay =
            itemView.findViewById<View>(R.id.checkboxShipmentsPay) as CheckBox
        val isPaidStatusTextview =
            itemView.findViewById<View>(R.id.isPaidStatus_textview) as TextView

        val view = itemView
        var showCheckboxesObserver: Observer<Boolean>? = null
        var payShipment: Shipment? = null
        var paySelectListenerAdded = false
    }

    /**
     * Inflates the same row layout whatever the view type is.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): ShipmentHolder {
        val view =
            LayoutInflater.from(currentActivity).inflate(R.layout.item_shipment_my, viewGroup, false)
        return ShipmentHolder(
            view
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Returns 1 for shipments not in favorites and 2 for favorites. onCreateViewHolder does not
     * read this value.
     */
    override fun getItemViewType(position: Int): Int {
        return if (!data[position].isInFavorites) {
            1
        } else {
            2
        }
    }

    /**
     * Binds only Shipment.MyShipment entries; any other entry is logged at the end. Click
     * listeners are set again on every bind, so each one captures the shipment now at this
     * position.
     */
    override fun onBindViewHolder(holder: ShipmentHolder, position: Int) {
        val shipment = data[position]
        if (shipment is Shipment.MyShipment) {
            val sh = shipment

            // The description is compared to the word null ignoring case. A stored "NULL" or
            // "null", or a real null, becomes an empty string on the shipment itself, not only in
            // the view.
            if (sh.description == null || sh.description.equals(
                    ("null").lowercase(Locale.getDefault()),
                    true
                )
            ) sh.description =
                ""
            if (holder.descriptionTextView != null) holder.descriptionTextView.text = sh.description
            if (holder.nameTextView != null) holder.nameTextView.text = shipment.name
            if (holder.dateTextView != null) holder.dateTextView.text =
                DateUtil.FORMAT_CLEAN.format(sh.createdAt)
            // Hidden by default. Only eligible rows change this, through their observer.
            holder.checkboxShipmentsPay.visibility = View.GONE

            // The status string is used as a resource name for both text and color. For example,
            // "VOID" looks up a string and a color both named VOID. An unknown name gives
            // identifier 0, the lookup throws, and the catch shows the EMPTY string and color.
            if (sh.paymentStatus == null) holder.isPaidStatusTextview.visibility =
                View.GONE
            else {
                try {
                    holder.isPaidStatusTextview.text =
                        currentActivity.getString(currentActivity.resources.getIdentifier((sh.paymentStatus), "string", currentActivity.packageName))
                    holder.isPaidStatusTextview.setTextColor(
                        currentActivity.resources.getColor(
                            currentActivity.resources.getIdentifier(
                                (sh.paymentStatus),
                                "color",
                                currentActivity.packageName
                            )
                        )
                    )
                } catch (e: Exception) {
                    holder.isPaidStatusTextview.text =
                        currentActivity.getString(R.string.EMPTY)
                    holder.isPaidStatusTextview.setTextColor(currentActivity.resources.getColor(R.color.EMPTY))
                }

            }
            // A recycled holder may still observe for the shipment it showed before. Removing that
            // observer first keeps a single observer per holder and stops old rows reacting to
            // showCheckboxes.
            holder.showCheckboxesObserver?.let { ukrpostViewModel.showCheckboxes.removeObserver(it) }
            holder.showCheckboxesObserver = null
            holder.payShipment = null
            // Only shipments not paid by the recipient and in status NOT_FOUND, VOID or REFUND can
            // be selected for payment. A "CAPTURE" shipment gets no observer, keeps payShipment
            // null, and its checkbox stays GONE.
            if (!sh.paidByRecipient && (sh.paymentStatus == "NOT_FOUND" || sh.paymentStatus == "VOID" || sh.paymentStatus == "REFUND")) {
                // Showing makes the checkbox visible and widens it from 0 to 30 dp. Hiding only
                // shrinks it back to 0 width and leaves it VISIBLE.
                holder.showCheckboxesObserver = Observer<Boolean> {
                    checkBoxesAreVisible = it
                    if (it) {
                        holder.checkboxShipmentsPay.visibility = View.VISIBLE
                        animateObj(
                            holder.checkboxShipmentsPay,
                            0,
                            30,
                            relativeDuration
                        )
                    } else {
                        animateObj(
                            holder.checkboxShipmentsPay,
                            30,
                            0,
                            relativeDuration
                        )
                    }
                }.also { ukrpostViewModel.showCheckboxes.observe(currentActivity, it) }
                // The listener reads the shipment from here, not from the bind call, so a recycled
                // holder acts on its current shipment. A holder rebound to an ineligible row has
                // this set to null, and the listener returns early.
                holder.payShipment = shipment
                // Added at most once per holder, guarded by paySelectListenerAdded. Rebinding does
                // not stack listeners on the same checkbox.
                if (!holder.paySelectListenerAdded) holder.checkboxShipmentsPay.addSelectStateChangeListener { isSelected: Boolean ->
                    val shipment = holder.payShipment ?: return@addSelectStateChangeListener
                    // Read at event time. It can be RecyclerView.NO_POSITION (-1) if the row is no
                    // longer bound.
                    val position = holder.adapterPosition
                    selectedItem = isSelected
                    if (selectedItem) {
                        // The contains check keeps each barcode in the list only once when a row
                        // is selected again.
                        if (!toPayBarcodesList.contains(shipment.barcode)) toPayBarcodesList.add(shipment.barcode)
                        clickCheckbox.setCheckAllCheckboxesI(toPayBarcodesList)
                        clickCheckbox.checkboxShipmentsPayI(true, position)
                    } else {
                        val listSize = toPayBarcodesList.size
                        for (i in 0 until listSize) {
                            try {
                                if (shipment.barcode == toPayBarcodesList[i]) toPayBarcodesList.removeAt(
                                    i
                                )
                            } catch (ignore: java.lang.Exception) {
                            }
                        }
                        // In both branches the host first gets the whole updated list, then the
                        // single row change with its position.
                        clickCheckbox.setCheckAllCheckboxesI(toPayBarcodesList)
                        clickCheckbox.checkboxShipmentsPayI(false, position)
                    }
                }
                holder.paySelectListenerAdded = true
            }
            // Each bind applies the row's own state, taken from the barcodes chosen for payment.
            holder.checkboxShipmentsPay.isSelected = toPayBarcodesList.contains(shipment.barcode)
            // Name, description, date, barcode button and menu button share one rule: in selection
            // mode they toggle this row's checkbox; otherwise they run their own action.
            holder.nameTextView?.setOnClickListener {
                if (checkBoxesAreVisible) {
                    selectedItem = !holder.checkboxShipmentsPay.isSelected
                    holder.checkboxShipmentsPay.isSelected =
                        selectedItem
                } else {
                    viewPDF(shipment)
                }

            }
            holder.descriptionTextView?.setOnClickListener {
                if (checkBoxesAreVisible) {
                    selectedItem = !holder.checkboxShipmentsPay.isSelected
                    holder.checkboxShipmentsPay.isSelected =
                        selectedItem
                } else {
                    viewPDF(shipment)
                }
            }
            holder.dateTextView?.setOnClickListener {
                if (checkBoxesAreVisible) {
                    selectedItem = !holder.checkboxShipmentsPay.isSelected
                    holder.checkboxShipmentsPay.isSelected =
                        selectedItem
                } else {
                    viewPDF(shipment)
                }
            }
            holder.barcodeButton?.setOnClickListener {
                if (checkBoxesAreVisible) {
                    selectedItem = !holder.checkboxShipmentsPay.isSelected
                    holder.checkboxShipmentsPay.isSelected =
                        selectedItem
                } else {
                    showBarCode(shipment)
                }
            }

            // The estimated-delivery block appears only when the shipment has a deliveryDate,
            // shown in the short date format.
            holder.llEstimatedDelivery?.let {
                if (sh.deliveryDate == null) {
                    it.visibility = View.GONE
                } else {
                    holder.tvEstimatedDeliveryDate?.text = sh.deliveryDate?.let {
                        DateUtil.FORMAT_SHORT.format(it)
                    }
                    it.visibility = View.VISIBLE
                }
            }
            holder.shareButton?.setOnClickListener {

                // Sharing needs a confirmation first; the PDF is loaded only after the user
                // confirms.
                val dialogFragment = ConfirmCancelDialogFragment.newInstance(
                    currentActivity.getString(R.string.share_question),
                    null,
                    currentActivity.getString(R.string.confirm)
                )

                dialogFragment.onConfirm = {
                    PostLabel.loadPdf(sh.barcode, sh.uuid, currentActivity, sh.international) {
                        val email = "email"

                        val emailIntent = Intent(Intent.ACTION_SEND)
                        val filelocation: Uri = FileProvider.getUriForFile(
                            currentActivity,
                            currentActivity.packageName + ".ui.GenericFileProvider",
                            it
                        )

                        // The file travels as EXTRA_STREAM on an ACTION_SEND intent, opened
                        // through a chooser so the user picks the sending app.
                        emailIntent.type = "plain/text"
                        emailIntent.putExtra(
                            Intent.EXTRA_EMAIL,
                            arrayOf(email)
                        )

                        emailIntent.putExtra(Intent.EXTRA_STREAM, filelocation)
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Shipment doc-s UA Post")
                        currentActivity.startActivity(
                            Intent.createChooser(
                                emailIntent,
                                "Sending email..."
                            )
                        )
                    }
                }

                dialogFragment.show(currentActivity.supportFragmentManager, "ConfirmCancelDialog")
            }
            holder.button?.setOnClickListener {
                if (checkBoxesAreVisible) {
                    selectedItem = !holder.checkboxShipmentsPay.isSelected
                    holder.checkboxShipmentsPay.isSelected =
                        selectedItem
                } else {
                    // Builds a new popup menu on each tap. Edit is hidden for AUTH or CAPTURE
                    // payments and when there is no user UUID; otherwise it is shown.
                    val view = inflater.inflate(R.layout.popup_menu_my_shipment, null)

                    val trackButton = view.findViewById<View>(R.id.button_track)
                    val copyButton = view.findViewById<View>(R.id.button_copy)
                    val editButton = view.findViewById<View>(R.id.button_edit)
                    if (shipment.paymentStatus == "AUTH" || shipment.paymentStatus == "CAPTURE") {
                        editButton.visibility = View.GONE
                    } else {
                        if (userUuid.isNullOrEmpty()) {
                            editButton.visibility = View.GONE

                        } else {
                            editButton.visibility = View.VISIBLE

                        }
                    }
                    val deleteButton = view.findViewById<View>(R.id.button_delete)
                    view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                    // Width and height come from the measured content view. They are set again
                    // after construction.
                    val popupWindow = PopupWindow(
                        view,
                        view.measuredWidth,
                        view.measuredHeight
                    )
                    popupWindow.width = view.measuredWidth
                    popupWindow.height = view.measuredHeight
                    // A background drawable with focusable and outside-touchable set lets the
                    // popup close on a tap outside it or on back.
                    popupWindow.setBackgroundDrawable(ColorDrawable())
                    popupWindow.isFocusable = true
                    popupWindow.isOutsideTouchable = true;
                    popupWindow.showAsDropDown(holder.button)
                    trackButton.setOnClickListener {
                        popupWindow.dismiss()

                        // The popup is closed before navigating, so it does not stay over the
                        // tracking screen.
                        TrackingActivity.start(currentActivity, sh.barcode)
                    }
                    copyButton.setOnClickListener {
                        val clipboard: ClipboardManager =
                            currentActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // The clipboard entry carries the label "Barcode" and the raw barcode
                        // text. The activity then shows its own confirmation popup with the same
                        // barcode and a close button.
                        val clip = ClipData.newPlainText("Barcode", sh.barcode)
                        clipboard.setPrimaryClip(clip)

                        currentActivity.showPopup { inflater, root ->

                            val view = inflater.inflate(
                                R.layout.popup_bardode_copied,
                                root, false
                            )

                            val barcodeTextView: android.widget.TextView =
                                view.findViewById(R.id.barcode_textview)
                            barcodeTextView.text = sh.barcode

                            val close = view.findViewById<View>(R.id.close_button)
                            close.setOnClickListener {
                                currentActivity.hidePopup()
                            }

                            view

                        }

                        popupWindow.dismiss()
                    }
                    editButton.setOnClickListener {
                        // The request runs off the main thread; popup dismissal and navigation go
                        // back through runOnUiThread. A failed request closes the popup and is
                        // reported through handleExErrors.
                        Thread {
                            try {
                                // Fetches the shipment's full JSON by barcode as a GET that
                                // bypasses the cache. The raw string goes to the editor as it is,
                                // and the abroad branch also parses it.
                                val data = Streams.getString(
                                    "https://www.valretor.ua/ecom/0.0.1/shipments/barcode/" + sh.barcode + "?token=" + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"),
                                    currentActivity,
                                    Streams.MODE_NO_CACHE, "GET", null, arrayOf(
                                        "Content-Type", "application/json",
                                        "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")
                                    )
                                )

                                currentActivity.runOnUiThread {
                                    popupWindow.dismiss()
                                    // Domestic shipments open the editor straight from the JSON
                                    // string. Abroad shipments also need the country name, package
                                    // type and parcel size read from the parsed data.
                                    if (!sh.international) {//if ukraine
                                        ApplyActivity.startEditUkraineShipment(
                                            currentActivity,
                                            data
                                        )
                                    } else {
                                        // Any missing recipient address, country, parcel or
                                        // dimension fails a !! or parseInt here. The catch
                                        // reports it, so the editor is not opened and the activity
                                        // is not finished.
                                        try {
                                            val abroadData = Gson().fromJson(
                                                data,
                                                EditShipmentAbroadData::class.java
                                            )
                                            // Reads only the first recipient address and the first
                                            // parcel. Dimensions are strings parsed as integers
                                            // and passed in the order length, height, width,
                                            // weight; for example "30" becomes 30.
                                            ApplyActivity.startEditAbroadShipment(
                                                currentActivity,
                                                data,
                                                Country.getCountryNameByApiCode(
                                                    currentActivity, abroadData.recipient!!.addresses[0].address!!.country
                                                ),
                                                abroadData.packageType,
                                                ParcelParameters(
                                                    Integer.parseInt(abroadData.parcels[0].length!!),
                                                    Integer.parseInt(abroadData.parcels[0].height!!),
                                                    Integer.parseInt(abroadData.parcels[0].width!!),
                                                    Integer.parseInt(abroadData.parcels[0].weight!!)
                                                )
                                            )
                                            // Only the abroad path finishes the current activity
                                            // after starting the editor. The domestic path leaves
                                            // it open.
                                            currentActivity.finish()
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            currentActivity.handleExErrors(e)
                                        }
                                    }
                                }
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                                currentActivity.runOnUiThread { popupWindow.dismiss() }
                                currentActivity.handleExErrors(e)
                            }
                        }.start()

                    }
                    deleteButton.setOnClickListener {
                        val dialogFragment = ConfirmCancelDialogFragment.newInstance(
                            currentActivity.getString(R.string.confirm_delete),
                            null,
                            currentActivity.getString(R.string.confirm)
                        )

                        // On confirm the popup closes at once, while the server delete runs on a
                        // background thread.
                        dialogFragment.onConfirm = {
                            Thread {
                                try {
                                    // The server call blocks, so it runs off the main thread. A
                                    // thrown error is logged and passed to handleExErrors.
                                    sh.removeFromServer(currentActivity, shipment.uuid)
                                } catch (e: java.lang.Exception) {
                                    Timber.e(e)

                                    currentActivity.handleExErrors(e)
                                }

                                // Local removal changes the adapter list and its views, so it runs
                                // on the UI thread. The barcode is read before the shipment is
                                // removed and then given to the host so it can drop it from its
                                // selection.
                                currentActivity.runOnUiThread {
                                    val shipmentBarcode = sh.barcode
                                    sh.remove(currentActivity)
                                    data.remove(sh)
                                    // Removes the shipment object from the list passed to setData
                                    // and rebinds every row, which also reapplies checkbox state.
                                    notifyDataSetChanged()
                                    clickCheckbox.removeItemFromArrayList(shipmentBarcode)
                                }
                            }.start()
                            popupWindow.dismiss()
                        }

                        // Cancelling the delete dialog closes the menu popup as well.
                        dialogFragment.onCancel = {
                            popupWindow.dismiss()
                        }

                        dialogFragment.show(
                            currentActivity.supportFragmentManager,
                            "ConfirmCancelDialog"
                        )

                    }
                    // Each touch reaching the popup first performs a click on the row's root view.
                    // A touch outside closes the popup and is consumed; other touches pass on to
                    // the popup's buttons.
                    popupWindow.setTouchInterceptor { v, event ->
                        holder.view.performClick()
                        if (event.action == MotionEvent.ACTION_OUTSIDE) {
                            popupWindow.dismiss()
                            return@setTouchInterceptor true
                        }
                        return@setTouchInterceptor false
                    }
                }
            }

        } else {
            // Non-MyShipment entries leave the holder as a previous bind left it. Only the barcode
            // and update time are logged, with an empty string when there is no update time.
            Timber.e("adapter cast failed: " + shipment.barcode + " date: " + (shipment.updatedAt?.getTime() ?: ""))
        }
    }

    /**
     * Keeps the caller's list itself, not a copy. Later changes the caller makes to it, and
     * deletions made here, affect the same list.
     */
    fun setData(data: ArrayList<Shipment>) {
        this.data = data
        notifyDataSetChanged()
    }

    /**
     * Asks for confirmation before downloading. Abroad shipments open the abroad PDF screen with
     * UUID and barcode; domestic ones open the domestic PDF screen as a new task and also pass the
     * shipment's forms.
     */
    private fun viewPDF(sh: Shipment.MyShipment) {
        val dialogFragment = ConfirmCancelDialogFragment.newInstance(
            currentActivity.getString(R.string.post_emblem_download_question),
            currentActivity.getString(R.string.strong_internet_needed),
            currentActivity.getString(R.string.confirm)
        )

        dialogFragment.onConfirm = {
            if (sh.international) PostalLabelAbroadPdfActivity.start(
                dialogFragment.activity,
                sh.uuid,
                sh.barcode
            )
            else PostalLabelPdfActivity.startNewTask(
                dialogFragment.activity,
                sh.uuid,
                sh.forms,
                sh.barcode
            )
        }

        dialogFragment.show(currentActivity.supportFragmentManager, "ConfirmCancelDialog")
    }

    /**
     * Does nothing without a barcode. The created date uses the clean format, and the estimated
     * delivery date uses the short format or stays null when unknown.
     */
    private fun showBarCode(sh: Shipment.MyShipment) {
        if (sh.barcode != null) {
            var estimatedDeliveryDate: String? = null
            if (sh.deliveryDate != null) {
                estimatedDeliveryDate = DateUtil.FORMAT_SHORT.format(sh.deliveryDate!!)
            }

            ShowBarcodeActivity.start(
                currentActivity,
                sh.barcode,
                sh.description,
                DateUtil.FORMAT_CLEAN.format(sh.createdAt),
                estimatedDeliveryDate
            )
        }
    }

    /**
     * Animates the view's width between two dp values converted by MyShipmentsLayout.dp2px, with
     * height kept at MATCH_PARENT. Each frame sets new LinearLayout.LayoutParams, so the view's
     * parent must accept that type. For example, 0 to 30 over 200 ms widens the checkbox from zero
     * to its full width.
     */
    private fun animateObj(view: View, start: Int, end: Int, duration: Long) {
        val animator =
            ValueAnimator.ofInt(MyShipmentsLayout.dp2px(start, currentActivity), MyShipmentsLayout.dp2px(end, currentActivity))
        animator.duration = duration
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            view.layoutParams = LinearLayout.LayoutParams(value, LinearLayout.LayoutParams.MATCH_PARENT)
        }
        animator.start()
    }

    /**
     * Shows a dialog that cannot be cancelled. Accept opens the system app-details settings for
     * this package through a package URI; reject closes the dialog.
     */
    fun showPermissionDialog(activity: PopupActivity) {
        val dialogBuilder = AlertDialog.Builder(activity)
        dialogBuilder.setMessage(R.string.enable_file_access_dialog).setCancelable(false)
            .setPositiveButton(
                R.string.accept
            ) { _, _ ->
                val intent = Intent(SETTINGS_INTENT)
                val uri: Uri = Uri.fromParts("package", activity.packageName, null)
                intent.data = uri
                activity.startActivity(intent)
            }.setNegativeButton(
                R.string.reject
            )
            { dialog, id ->
                dialog.cancel()
            }
        val alertDialog: AlertDialog = dialogBuilder.create()
        alertDialog.show()
    }

}
