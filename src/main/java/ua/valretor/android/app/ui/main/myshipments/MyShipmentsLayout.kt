/*
 * A tab that lists the user's shipments. A guest with no stored user id sees locally saved
 * shipments straight away. A signed-in user first picks a postal category, then a shipment group
 * from the server, then sees that group's shipments with their payment status. Control moves from
 * a category handler to readAndUpdate or readAndUpdateInternational, which fill groupAdapter, and
 * from the group tap to readGroupe, which fills listShip and notPaidShipmentsList. Selection state
 * lives in ShipInFolderAdapter's shared companion fields (toPayBarcodesList, selectedItem,
 * relativeDuration), which this layout and the adapter both read and reset. A showCheckboxes
 * LiveData in the view model drives the select-all bar.
 */
package ua.valretor.android.app.ui.main.myshipments

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Streams
import android.view.Tab
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import java.util.Date

import org.json.JSONArray

import timber.log.Timber

import ua.valretor.android.app.R
import ua.valretor.android.app.ThisApp
import ua.valretor.android.app.model.PackageType
import ua.valretor.android.app.model.Profile
import ua.valretor.android.app.model.Shipment
import ua.valretor.android.app.ui.activity.apply.ApplyActivity
import ua.valretor.android.app.ui.fragment.apply.abroad.Folder
import ua.valretor.android.app.ui.fragment.apply.abroad.ShipGroupeAdapter
import ua.valretor.android.app.ui.view.CheckBoxWithLabel
import ua.valretor.android.app.ui.view.SubmitButton
import ua.valretor.android.app.ui.view.TextView
import ua.valretor.android.app.util.DateUtil
import ua.valretor.android.app.util.Simplicity
import ua.valretor.android.app.viewmodel.UkrpostViewModel

/**
 * Tab page that is also the adapter's checkbox callback, so row toggles and removals in
 * ShipInFolderAdapter come back through the override methods at the end of this class.
 */
class MyShipmentsLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), Tab,
    ShipInFolderAdapter.CheckboxShipmentsPayable {

        /**
         * Set in start() by casting the hosting Context, so this view can only be inflated inside
         * a MyShipmentsActivity; any other host throws ClassCastException during construction.
         */
        private lateinit var activity: MyShipmentsActivity
        private lateinit var rvData: RecyclerView
        private lateinit var pg: ProgressBar
        private lateinit var ukrpostViewModel: UkrpostViewModel
        private lateinit var groupAdapter: ShipGroupeAdapter
        private lateinit var tvTitle: TextView
        /**
         * rvData switches between two adapters: groupAdapter shows the list of groups for a
         * category, and listShip shows the shipments inside one opened group or the guest's local
         * shipments.
         */
        private lateinit var listShip: ShipInFolderAdapter
        private lateinit var chosenShipmentsNumber: CheckBoxWithLabel
        private lateinit var submitButton: SubmitButton
        private lateinit var headerFolderName: FrameLayout
        private lateinit var tvFolderName: TextView
        /**
         * Kept as a field so start() can detach the previous observer before registering a new one
         * on the same LiveData.
         */
        private var showCheckboxesObserver: Observer<Boolean>? = null
        /**
         * Current category selection. The international handlers set typePost to "" and packType
         * to a package name, while the domestic handlers set typePost only and leave packType
         * untouched. The replay block in start() matches on these pairs.
         */
        private var typePost = ""
        private var packType = ""

        override fun getTitle(): String = resources.getString(R.string.tab_my_shipments)
        /**
         * Reset to false at the beginning of each start() run and set to true once a category has
         * been opened.
         */
        var listed: Boolean = false
        val cont: Context = context

        /**
         * Barcodes in the open group that the sender still has to pay for. It is rebuilt on the UI
         * thread by readGroupe and is the source that the select-all checkbox copies into the
         * shared to-pay list.
         */
        private val notPaidShipmentsList = ArrayList<String>()

        /**
         * Set to true from readGroupe's background thread after a group has loaded. The next
         * start() reads it to reopen the same category, then clears it.
         */
        var readGroupeOpen: Boolean = false

        init {
            start()
        }

        /**
         * Builds the whole tab from the init block. It inflates the layout, wires the group-tap
         * callback, registers the checkbox observer and the select-all listener, and then takes
         * the guest or signed-in path. It attaches the view and finally replays the last category
         * if a group had been opened.
         */
        fun start() {
            activity = context as MyShipmentsActivity
            // Inflated without attaching so that every lookup and listener is in place before
            // addView at the end adds it to this FrameLayout.
            val view = activity.layoutInflater.inflate(R.layout.layout_my_shipments, this, false)
            submitButton = view.findViewById(R.id.submit_button)
            // tvTitle and tvFolderName are both looked up with R.id.tvFolderName, so the two
            // fields refer to the same TextView in this layout.
            tvTitle = view.findViewById(R.id.tvFolderName)
            tvTitle.visibility = View.GONE
            headerFolderName = view.findViewById(R.id.headerFolderName)
            chosenShipmentsNumber = view.findViewById(R.id.chosenNumberLayout)
            tvFolderName = view.findViewById(R.id.tvFolderName)

            pg = view.findViewById(R.id.pgReader)
            rvData = view.findViewById(R.id.rvData)
            // Runs when a group row is tapped. It shows the group name, switches the list to
            // listShip, and loads that group's shipments using the category current at tap time.
            // It also points the submit button at BeforePaymentActivity, starting disabled until
            // something is selected.
            val folder = ShipGroupeAdapter.OnSetFolder { uuid, name ->
                tvTitle.text = name
                headerFolderName.visibility = View.VISIBLE
                tvTitle.visibility = View.VISIBLE
                pg.visibility = View.VISIBLE
                // The adapter is swapped before the data arrives; the spinner shown above stays
                // visible until readGroupe's UI callback hides it.
                rvData.adapter = listShip
                readGroupe(typePost, uuid, packType)

                submitButton.setText(R.string.next2)
                submitButton.setState(SubmitButton.STATE_DISABLED)
                submitButton.setOnClickListener {
                    val intent = Intent(activity, BeforePaymentActivity::class.java)
                    activity.startActivity(intent)
                }
            }
            groupAdapter = ShipGroupeAdapter(activity, folder)
            // A null or empty id selects the guest path below, which works only from locally
            // stored shipments.
            val id = Profile.getUserId(activity)
            ukrpostViewModel = ViewModelProvider(activity).get(UkrpostViewModel::class.java)

            // This layout is passed as the listener, so the adapter's checkbox events reach
            // checkboxShipmentsPayI, setCheckAllCheckboxesI and removeItemFromArrayList.
            listShip = ShipInFolderAdapter(activity, ukrpostViewModel, this@MyShipmentsLayout, id)

            rvData.adapter = groupAdapter
            // Emptied so that barcodes from an earlier group cannot be offered for payment before
            // readGroupe fills the list again.
            notPaidShipmentsList.clear()
            val showCheckboxesLiveData: LiveData<Boolean> = ukrpostViewModel.showCheckboxes
            // Without this removal, repeated start() calls would stack observers on the same
            // LiveData and each change would animate the bar several times.
            showCheckboxesObserver?.let { showCheckboxesLiveData.removeObserver(it) }
            // On true it shows the select-all bar and the submit button, hides the folder name,
            // grows the bar from 0 to 40 dp over relativeDuration, and grows the button from 0 to
            // 60 dp. On false it restores the folder name, hides the button and shrinks the bar
            // back from 40 to 0 dp.
            showCheckboxesObserver = Observer<Boolean> { aBoolean ->
                    if (aBoolean) {
                        view.findViewById<CheckBoxWithLabel>(R.id.chosenNumberLayout).visibility = View.VISIBLE
                        submitButton.visibility = View.VISIBLE
                        tvFolderName.visibility = View.GONE
                        animateObj(
                            view.findViewById<CheckBoxWithLabel>(R.id.chosenNumberLayout),
                            0,
                            40,
                            ShipInFolderAdapter.relativeDuration
                        )
                        animateObjSubmitButton(submitButton, 0, 60)
                    } else {
                        tvFolderName.visibility = View.VISIBLE
                        submitButton.visibility = View.GONE
                        animateObj(
                            view.findViewById<CheckBoxWithLabel>(R.id.chosenNumberLayout),
                            40,
                            0,
                            ShipInFolderAdapter.relativeDuration
                        )
                    }
                }.also { showCheckboxesLiveData.observe(activity, it) }


            // With the shared to-pay list still empty, chosenItemsInfo returns the chosen_pay_zero
            // text whatever count is passed.
            chosenShipmentsNumber.setLabelTextString(chosenItemsInfo(notPaidShipmentsList.size))
            // Select-all toggle. Selecting copies every not-paid barcode into the shared to-pay
            // list and enables submit, but does nothing when the group has no unpaid items.
            // Deselecting clears the list and disables submit.
            chosenShipmentsNumber.addSelectStateChangeListener { isSelected ->
                if(isSelected){
                    if (notPaidShipmentsList.isNotEmpty()) {
                        ShipInFolderAdapter.selectedItem = true
                        submitButton.setState(SubmitButton.STATE_ENABLED)
                        ShipInFolderAdapter.toPayBarcodesList.clear()
                        ShipInFolderAdapter.toPayBarcodesList.addAll(notPaidShipmentsList)
                        // Zeroes the shared duration that the checkbox-bar animation reads, so the
                        // rebind triggered next happens without a slow animation.
                        ShipInFolderAdapter.relativeDuration = 0L
                        // Assigning the adapter again makes the RecyclerView drop and rebind its
                        // rows, so every row checkbox picks up the new shared selection.
                        rvData.adapter = listShip
                    }
                }else{
                    ShipInFolderAdapter.selectedItem = false
                    submitButton.setState(SubmitButton.STATE_DISABLED)
                    ShipInFolderAdapter.toPayBarcodesList.clear()
                    ShipInFolderAdapter.relativeDuration = 0L
                    rvData.adapter = listShip
                }
                // Example: with 3 unpaid barcodes all selected, both counts in the label are 3.
                // After deselecting, the to-pay list is empty and the zero text is shown.
                chosenShipmentsNumber.setLabelTextString(chosenItemsInfo(notPaidShipmentsList.size))
            }

            // Guest path. It keeps local shipments that are not favourites and have an empty
            // folder id. Any entry that is not already a Shipment.MyShipment is rebuilt as one,
            // with updatedAt passed for both date arguments, and saved back before it is listed.
            if (id.isNullOrEmpty()) {

                val list = ArrayList<Shipment>()
                val shipments = Shipment.getShipments(activity).filter { !it.isInFavorites && TextUtils.isEmpty(it.forderID) }
                if (shipments.isNotEmpty()) {
                    list.addAll(shipments.map {
                        if (it is Shipment.MyShipment) it
                        else Shipment.MyShipment(it.barcode, "", false, it.description, it.forderID, it.updatedAt, it.updatedAt).apply {
                            save(
                                activity
                            )
                        }
                    })
                }

                // With nothing to show, the category picker is hidden and the new-shipment button,
                // which opens ApplyActivity, takes its place.
                if (list.isEmpty()) {
                    view.findViewById<View>(R.id.postType).visibility = View.GONE
                    val newShip = view.findViewById<FrameLayout>(R.id.bNewShip)
                    newShip.visibility = View.VISIBLE
                    newShip.setOnClickListener { ApplyActivity.start(activity) }
                } else {
                    rvData.adapter = listShip
                    listShip.setData(list)
                    pg.visibility = View.GONE
                }
            } else {
                // Signed-in path: each category tile calls the matching handler, which records the
                // category and loads its groups.
                val type = view.findViewById<View>(R.id.postType)
                view.findViewById<View>(R.id.postType).visibility = View.VISIBLE

                type.findViewById<FrameLayout>(R.id.rlExpress).setOnClickListener {
                    rlExpressFun(view)
                }

                type.findViewById<FrameLayout>(R.id.rlStandart).setOnClickListener {
                    rlStandartFun(view)
                }

                type.findViewById<FrameLayout>(R.id.rlDocument).setOnClickListener {
                    rlDocumentFun(view)
                }

                type.findViewById<FrameLayout>(R.id.rlPackage).setOnClickListener {
                    rlPackageFun(view)
                }

                type.findViewById<FrameLayout>(R.id.rlPrime).setOnClickListener {
                    rlPrimeFun(view)
                }

                type.findViewById<FrameLayout>(R.id.rlShip).setOnClickListener {
                    rlShipFun(view)
                }

                type.findViewById<FrameLayout>(R.id.rlEms).setOnClickListener {
                    rlEmsFun(view)
                }

                type.findViewById<FrameLayout>(R.id.rlLetter).setOnClickListener {
                    rlLetterFun(view)
                }
            }
            // Only now is the fully wired view attached to this layout.
            addView(view)
            listed = false
            // The to-pay list is static and shared with the adapter, so it is cleared here to keep
            // an earlier selection from leaking into the rebuilt tab.
            ShipInFolderAdapter.toPayBarcodesList.clear()
            // Replays the category last opened before this start() run. For example, typePost ""
            // with packType "PRIME" calls rlPrimeFun, and typePost "STANDARD" with packType ""
            // calls rlStandartFun. Only the category's group list is reloaded, not the specific
            // group that was open.
            if (readGroupeOpen) {
                when {
                    typePost == "EXPRESS" && packType == "" -> {
                        rlExpressFun(view)
                    }
                    typePost == "STANDARD" && packType == "" -> {
                        rlStandartFun(view)
                    }
                    typePost == "DOCUMENT" && packType == "" ->{
                        rlDocumentFun(view)
                    }
                    typePost == "" && packType == "SMALL_BAG" -> {
                        rlPackageFun(view)
                    }
                    typePost == "" && packType == "PRIME" -> {
                        rlPrimeFun(view)
                    }
                    typePost == "" && packType == "PARCEL" ->{
                        rlShipFun(view)
                    }
                    typePost == "" && packType == "EMS" -> {
                        rlEmsFun(view)
                    }
                    typePost == "" && packType == "LETTER" -> {
                        rlLetterFun(view)
                    }
                }

                readGroupeOpen = false
                listed = true
            }
        }

        /**
         * International letter category. It hides the picker, shows the spinner, records packType
         * "LETTER" and labels the header, then loads groups whose package type matches.
         */
        private fun rlLetterFun(view: View) {
            view.findViewById<View>(R.id.postType).visibility = View.GONE
            pg.visibility = View.VISIBLE
            rvData.visibility = View.VISIBLE
            typePost = ""
            packType = "LETTER"
            headerFolderName.visibility = View.VISIBLE
            tvFolderName.visibility = View.VISIBLE
            tvFolderName.text = "Міжнародні/Лист"
            readAndUpdateInternational(packType)
            listed = true
        }

        /**
         * International EMS category. It follows the same steps as the letter handler, with
         * packType "EMS".
         */
        private fun rlEmsFun(view: View) {
            view.findViewById<View>(R.id.postType).visibility = View.GONE
            pg.visibility = View.VISIBLE
            rvData.visibility = View.VISIBLE
            typePost = ""
            packType = "EMS"
            headerFolderName.visibility = View.VISIBLE
            tvFolderName.visibility = View.VISIBLE
            tvFolderName.text = "EMS"
            readAndUpdateInternational(packType)
            listed = true
        }

        /**
         * International parcel category. It follows the same steps, with packType "PARCEL".
         */
        private fun rlShipFun(view: View) {
            view.findViewById<View>(R.id.postType).visibility = View.GONE
            pg.visibility = View.VISIBLE
            rvData.visibility = View.VISIBLE
            typePost = ""
            packType = "PARCEL"
            headerFolderName.visibility = View.VISIBLE
            tvFolderName.visibility = View.VISIBLE
            tvFolderName.text = "Міжнародні/Посилка"
            readAndUpdateInternational(packType)
            listed = true
        }

        /**
         * International small-bag category. It follows the same steps, with packType "SMALL_BAG".
         */
        private fun rlPackageFun(view: View) {
            view.findViewById<View>(R.id.postType).visibility = View.GONE
            pg.visibility = View.VISIBLE
            rvData.visibility = View.VISIBLE
            typePost = ""
            packType = "SMALL_BAG"
            headerFolderName.visibility = View.VISIBLE
            tvFolderName.visibility = View.VISIBLE
            tvFolderName.text = "Міжнародні/Пакет"
            readAndUpdateInternational(packType)
            listed = true
        }

        /**
         * International Prime category. It follows the same steps, with packType "PRIME".
         */
        private fun rlPrimeFun(view: View) {
            view.findViewById<View>(R.id.postType).visibility = View.GONE
            pg.visibility = View.VISIBLE
            rvData.visibility = View.VISIBLE
            typePost = ""
            packType = "PRIME"
            headerFolderName.visibility = View.VISIBLE
            tvFolderName.visibility = View.VISIBLE
            tvFolderName.text = "Пакет Prime"
            readAndUpdateInternational(packType)
            listed = true
        }

        /**
         * Domestic document category. It records typePost "DOCUMENT" and loads groups whose type
         * equals it. Unlike the international handlers, it neither touches rvData's visibility nor
         * resets packType.
         */
        private fun rlDocumentFun(view: View) {
            view.findViewById<View>(R.id.postType).visibility = View.GONE
            pg.visibility = View.VISIBLE
            typePost = "DOCUMENT"
            headerFolderName.visibility = View.VISIBLE
            tvFolderName.visibility = View.VISIBLE
            tvFolderName.text = "Документи"
            readAndUpdate(typePost)
            listed = true
        }

        /**
         * Domestic standard category. It records typePost "STANDARD" and loads groups of that
         * type, leaving rvData's visibility and packType as they are.
         */
        private fun rlStandartFun(view: View) {
            view.findViewById<View>(R.id.postType).visibility = View.GONE
            pg.visibility = View.VISIBLE
            typePost = "STANDARD"
            headerFolderName.visibility = View.VISIBLE
            tvFolderName.visibility = View.VISIBLE
            tvFolderName.text = "Базовий"
            readAndUpdate(typePost)
            listed = true
        }

        /**
         * Domestic express category. It records typePost "EXPRESS", makes the list visible and
         * loads groups of that type.
         */
        private fun rlExpressFun(view: View) {
            view.findViewById<View>(R.id.postType).visibility = View.GONE
            pg.visibility = View.VISIBLE
            rvData.visibility = View.VISIBLE
            typePost = "EXPRESS"
            headerFolderName.visibility = View.VISIBLE
            tvFolderName.visibility = View.VISIBLE
            tvFolderName.text = "Пріоритетний"
            readAndUpdate(typePost)
            listed = true
        }

        /**
         * Returns the zero text whenever the shared to-pay list is empty. Otherwise it formats
         * chosen_pay_item with the given count first and the to-pay list size second.
         */
        private fun chosenItemsInfo(chosenItems: Int): String {
            return if (ShipInFolderAdapter.toPayBarcodesList.isEmpty()) {
                activity.getString(R.string.chosen_pay_zero)
            } else {
                activity.getString(
                    R.string.chosen_pay_item, chosenItems.toString(), ShipInFolderAdapter.toPayBarcodesList.size.toString()
                )
            }
        }

        /**
         * Runs on a background thread. For each MyShipment it requests that barcode's record and
         * stores the returned "type" in typeShip. Other entries are only logged and keep their
         * current typeShip. One UI update at the end shows either every item or only those whose
         * typeShip equals the filter.
         */
        private fun updateShipData(activity: MyShipmentsActivity, items: ArrayList<Shipment>, filter: String) {
            // The blocking network calls run off the main thread; every view change goes through
            // runOnUiThread.
            Thread {
                items.forEach {
                    if (it is Shipment.MyShipment) {
                        try {
                            val response = Streams.getJsonObject(
                                "https://api.example/ecom/0.0.1/barcodes/" + it.barcode + "?token=" + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"),
                                activity,
                                Streams.MODE_NO_CACHE,
                                "GET",
                                null,
                                arrayOf(
                                    "Content-Type", "application/json",
                                    "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")
                                )
                            )

                            // getString throws JSONException when "type" is absent. The general
                            // catch below sends that to handleExErrors, and the loop continues
                            // with the next barcode.
                            it.typeShip = response.getString("type")
                        } catch (e: ClassCastException) {
                            Timber.e(e)
                        } catch (e: Exception) {
                            activity.handleExErrors(e)
                        }

                    } else {
                        Timber.e("cast failed: ${it.barcode} date: ${it.updatedAt?.time ?: ""}")
                    }
                }
                activity.runOnUiThread {
                    // An empty filter shows every item. For example, filter "EXPRESS" keeps only
                    // items whose typeShip is exactly "EXPRESS".
                    if (filter.isEmpty()) {
                        listShip.setData(items)
                    } else {
                        listShip.setData(ArrayList<Shipment>().apply {
                            items.forEach {
                                if (filter == it.typeShip) {
                                    add(it)
                                }
                            }
                        })
                    }
                    pg.visibility = View.GONE
                }
            }.start()
        }

        /**
         * Fetches all of this user's shipment groups on a background thread and keeps those whose
         * type equals typeFolder exactly, for example "STANDARD". Any network or JSON exception,
         * such as a missing key in one group, goes to handleExErrors and skips the UI update for
         * the whole list.
         */
        private fun readAndUpdate(typeFolder: String) {
            ThisApp.logEvent(activity, "Переглянути_відправлення_Створені_група")
            Thread {
                try {
                    val groups = Streams.getJsonArray(
                        "https://api.example/ecom/0.0.1/shipment-groups/clients/" + Profile.getUserId(activity) + "?token=" + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"),
                        activity,
                        Streams.MODE_NO_CACHE,
                        "GET",
                        null,
                        arrayOf(
                            "Content-Type", "application/json",
                            "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")
                        )
                    )
                    // Each Folder is built from the group's uuid, name and type, the same three
                    // values the group-tap callback later receives.
                    val mutableList = mutableListOf<Folder>()
                    for (i in 0 until groups.length()) {
                        val json = groups.getJSONObject(i)
                        val folder =
                            Folder(json.getString("uuid"), json.getString("name"), json.getString("type"))
                        if (folder.type == typeFolder) {
                            mutableList.add(folder)
                        }
                    }

                    activity.runOnUiThread {
                        groupAdapter.setData(mutableList)
                        pg.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    activity.handleExErrors(e)
                }
            }.start()
        }

        /**
         * Uses the same groups request as readAndUpdate, but keeps a group only if its type is one
         * of the three international types and its packageType equals packType ignoring case, so
         * "small_bag" matches "SMALL_BAG". A group without a packageType key throws, and the whole
         * load goes to handleExErrors.
         */
        private fun readAndUpdateInternational(packType: String) {

            Thread {
                try {
                    val groups = Streams.getJsonArray(
                        "https://api.example/ecom/0.0.1/shipment-groups/clients/" + Profile.getUserId(activity) + "?token=" + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"),
                        activity,
                        Streams.MODE_NO_CACHE,
                        "GET",
                        null,
                        arrayOf(
                            "Content-Type", "application/json",
                            "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")
                        )
                    )
                    val mutableList = mutableListOf<Folder>()
                    for (i in 0 until groups.length()) {
                        val json = groups.getJSONObject(i)
                        if ((json.getString("type") == "INTERNATIONAL" || json.getString("type") == "INTERNATIONAL_CONSIGNMENT" || json.getString("type") == "INTERNATIONAL_EXPORT_PLUS") && (json.getString("packageType").equals(packType, true))
                        ) {
                            mutableList.add(
                                Folder(
                                    json.getString("uuid"),
                                    json.getString("name"),
                                    json.getString("type")
                                )
                            )
                        }
                    }

                    activity.runOnUiThread {
                        groupAdapter.setData(mutableList)
                        pg.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    activity.handleExErrors(e)
                }
            }.start()
        }

        /**
         * Loads one group's shipments, asks for all their payment statuses in a single request,
         * and derives a status and a not-paid flag for each shipment. It builds a description from
         * the sender and recipient cities, filters by the current category, and then updates the
         * list and the shared not-paid barcodes on the UI thread.
         */
        private fun readGroupe(typePost: String? = null, folderID: String, typePackage: String? = null) {
            ThisApp.logEvent(activity, "Переглянути_відправлення_Створені_група_перелік")
            // The second event is logged unless the category is documents or letters. A null
            // typePost counts as not "DOCUMENT", so it is logged.
            if ((typePost != "DOCUMENT" && !(typePost == "" && typePackage == PackageType.LETTER.apiName))) {
                ThisApp.logEvent(activity, "СПИСОК_ОПЛАТ_КАРТКОЮ")
            }

            Thread {
                try {
                    // Barcodes are gathered first so that one POST can return the payment status
                    // of the whole group.
                    val barcodesArray = JSONArray()
                    val list = ArrayList<Shipment>()
                    val shipments = Streams.getJsonArray(
                        "https://api.example/ecom/0.0.1/shipment-groups/$folderID/shipments?token=" + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"),
                        activity,
                        Streams.MODE_NO_CACHE,
                        "GET",
                        null,
                        arrayOf(
                            "Content-Type", "application/json",
                            "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")
                        )
                    )
                    for (i in 0 until shipments.length()) {
                        val json = shipments.getJSONObject(i)
                        barcodesArray.put(json.getString("barcode"))
                    }
                    var paymentResponse: JSONArray? = null

                    // A failing payment request is only printed and becomes null. Every shipment
                    // then gets status "EMPTY", and notPaid stays empty.
                    paymentResponse = try {
                        val str = barcodesArray.toString()
                        val bytes = str.toByteArray()
                        Streams.getJsonArray(
                            "https://pay.example/OkPay/payments/status?token=" + Simplicity.coolLocDoc("8;OK;pD0xvLZ;3A88A8;i1KEZyNw;15;Ho7WMu1oeqUXBtgcfOTURVHLB4BPzCkHuP/xqWcXzjzsagJ38gx9//0k4OBvMRYS"),
                            activity,
                            Streams.MODE_NO_CACHE,
                            "POST",
                            bytes,
                            arrayOf(
                                "Content-Type", "application/json",
                                "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")
                            )
                        )
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        null
                    }

                    // A barcode counts as not paid only when the recipient does not pay and its
                    // payment entry has an "error" or a status of "VOID" or "REFUND". A barcode
                    // with no entry in the response keeps status "" and is not added.
                    val notPaid = ArrayList<String>()
                    var sity_sender = ""
                    var sity_recipient = ""

                    for (i in 0 until shipments.length()) {
                        val json = shipments.getJSONObject(i)
                        val uuid = json.getString("uuid")
                        val type = json.getString("type")
                        val barcode = json.getString("barcode")
                        val packageType = json.getString("packageType")
                        val senderAddressId = json.getLong("senderAddressId")
                        val receiverAddressId = json.getLong("recipientAddressId")
                        val isPaidByRecipient = json.getBoolean("paidByRecipient")
                        var status = ""
                        // Reset for each shipment so that a city from the previous row never
                        // carries over; an address id with no match leaves that side of the
                        // description empty.
                        sity_sender = ""
                        sity_recipient = ""
                        // Look up the payment status of this shipment by its barcode
                        if (paymentResponse != null) {
                            for (j in 0 until paymentResponse.length()) {
                                val e = paymentResponse.getJSONObject(j)
                                if (barcode == e.getString("barcode")) {
                                    if (e.has("error")) {
                                        status = e.getString("error")
                                        if (!isPaidByRecipient)
                                            notPaid.add(barcode)
                                        break
                                    } else {
                                        status = e.getString("status")
                                        if (!isPaidByRecipient)
                                            if (e.getString("status") == "VOID" || e.getString("status") == "REFUND")
                                                notPaid.add(barcode)
                                    }
                                    break
                                }
                            }
                        } else {
                            status = "EMPTY"
                        }
                        // Documents and letters always show status "EMPTY", overriding the payment
                        // status found above, though notPaid was already filled by then.
                        if (typePost == "DOCUMENT" || (typePost == ""  && typePackage == "LETTER")) {
                            status = "EMPTY"
                        }
                        // The city comes from the address entry whose addressId equals the
                        // shipment's chosen id; if several match, the last one wins.
                        val senderArray = json.getJSONObject("sender").getJSONArray("addresses")
                        for (k in 0 until senderArray.length()) {
                            val obj = senderArray.getJSONObject(k)
                            if (obj.getLong("addressId") == senderAddressId) {
                                sity_sender =
                                    obj.getJSONObject("address").getString("city")
                            }
                        }

                        val recipientArray =
                            json.getJSONObject("recipient").getJSONArray("addresses")
                        for (k in 0 until recipientArray.length()) {
                            val obj = recipientArray.getJSONObject(k)
                            if (obj.getLong("addressId") == receiverAddressId) {
                                sity_recipient =
                                    obj.getJSONObject("address").getString("city")
                            }
                        }

                        val description = "$sity_sender - $sity_recipient"

                        // dateRemains is set only when a lifecycle exists, the type is not
                        // "INTERNATIONAL", and the lifecycle status is not "CREATED". A missing
                        // status counts as "CREATED". When the date is needed, a missing
                        // deliveryDate throws and the whole group load fails.
                        val date = DateUtil.string2Date(json.getString("lastModified"))
                        var dateRemains: Date? = null
                        if (json.has("lifecycle") && "INTERNATIONAL" != type) {
                            val obj = json.getJSONObject("lifecycle")
                            if (obj.optString("status", "CREATED") != "CREATED") {
                                val dateToRemains = json.getString("deliveryDate")
                                dateRemains = DateUtil.string2Date(dateToRemains)
                            }
                        }
                        // A non-empty typePost keeps shipments whose type equals it. Otherwise
                        // shipments are kept when packageType equals typePackage, compared
                        // case-sensitively unlike the group filter. If both are empty, the list
                        // stays empty. The third constructor argument is true only for type
                        // "INTERNATIONAL".
                        if (typePost != null && typePost.isNotEmpty()) {
                            if (typePost == type) {
                                list.add(
                                    Shipment.MyShipment(
                                        barcode,
                                        uuid,
                                        "INTERNATIONAL" == type,
                                        description, //sender city -- recipient city
                                        folderID,
                                        date,
                                        dateRemains,
                                        status,
                                        isPaidByRecipient
                                    )
                                )
                            }
                        } else {
                            if (typePackage!= null && typePackage.isNotEmpty() && packageType == typePackage) {
                                list.add(
                                    Shipment.MyShipment(
                                        barcode,
                                        uuid,
                                        "INTERNATIONAL" == type,
                                        description, //sender city -- recipient city
                                        folderID,
                                        date,
                                        dateRemains,
                                        status,
                                        isPaidByRecipient
                                    )
                                )
                            }
                        }
                    }

                    activity.runOnUiThread {
                        // The adapter is given the matching shipments, even when none matched
                        // the category.
                        notPaidShipmentsList.clear()
                        notPaidShipmentsList.addAll(notPaid)
                        listShip.setData(list)
                        pg.visibility = View.GONE

                        // The activity's pay button is updated only for payable categories:
                        // standard, express, and the international small bag, Prime, parcel and
                        // EMS.
                        if (typePost == "STANDARD" || typePost == "EXPRESS" ||
                            (typePost == "" && typePackage == "SMALL_BAG") ||
                            (typePost == "" && typePackage == "PRIME") ||
                            (typePost == "" && typePackage == "PARCEL") ||
                            (typePost == "" && typePackage == "EMS")
                        ){
                            activity.showHideYellowButtonPay()
                        }
                    }

                    // Set on the worker thread right after the UI update is posted; start() reads
                    // it on its next run.
                    readGroupeOpen = true
                } catch (e: Exception) {
                    activity.handleExErrors(e)
                }
            }.start()
        }

        /**
         * Animates a view's height in pixels between two dp values. Each frame replaces the layout
         * params with new FrameLayout.LayoutParams, with full width and the current height.
         * Example: 40 dp on a density-2.0 screen animates up to 80 px.
         */
        private fun animateObj(mView: View, startValue: Int, endValue: Int, durationAnim: Long) {
            val objValueAnimator = ValueAnimator.ofInt(dp2px(startValue, activity), dp2px(endValue, activity))
            objValueAnimator.duration = durationAnim
            objValueAnimator.addUpdateListener {
                val value = it.animatedValue as Int
                mView.layoutParams =
                    FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, value)
            }
            objValueAnimator.start()
        }

        /**
         * Same height animation as animateObj, but with a fixed 200 ms duration and new
         * LinearLayout.LayoutParams on each frame.
         */
        private fun animateObjSubmitButton(mView: View, startValue: Int, endValue: Int) {
            val objValueAnimator = ValueAnimator.ofInt(dp2px(startValue, activity), dp2px(endValue, activity))
            objValueAnimator.duration = 200
            objValueAnimator.addUpdateListener {
                val value = it.animatedValue as Int
                mView.layoutParams =
                    LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, value)
            }
            objValueAnimator.start()
        }

        companion object {
            /**
             * Converts dp to pixels using the default display's density and rounds half up by
             * adding 0.5 before truncating. Example: 15 dp at density 1.5 gives 22.5 + 0.5 = 23
             * px.
             */
            fun dp2px(dp: Int, context: Context): Int {
                val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val display = wm.defaultDisplay
                val metrics = DisplayMetrics()
                display.getMetrics(metrics)
                return (dp * metrics.density + 0.5f).toInt()
            }
        }

        /**
         * Collects locally stored international MyShipment entries, marks each typePost as
         * "EXPRESS", and passes them to updateShipData with the given filter.
         */
        private fun readData(filter: String) {
            val list = ArrayList<Shipment>()
            Shipment.getShipments(activity).forEach {
                if (it is Shipment.MyShipment && it.international) {
                    it.typePost = "EXPRESS"
                    list.add(it)
                }
            }

            updateShipData(activity, list, filter)
        }

        /**
         * Called by the adapter after a row checkbox changes. The label is built only from the two
         * list sizes, with selected count first and unpaid count second, for example "2" of "5";
         * the parameters are not read.
         */
        override fun checkboxShipmentsPayI(chosenItemsPay: Boolean, position: Int) {
            chosenShipmentsNumber.setLabelTextString(
                activity.getString(
                    R.string.chosen_pay_item, ShipInFolderAdapter.toPayBarcodesList.size.toString(), notPaidShipmentsList.size.toString()
                )
            )
        }

        /**
         * The submit button is enabled exactly when the adapter reports at least one checked
         * barcode.
         */
        override fun setCheckAllCheckboxesI(checkAllCheckboxes: ArrayList<String>) {
            if (checkAllCheckboxes.isEmpty()){
                submitButton.setState(SubmitButton.STATE_DISABLED)
            } else {
                submitButton.setState(SubmitButton.STATE_ENABLED)
            }
        }

        /**
         * Called after a shipment is removed. It leaves checkbox mode, drops every occurrence of
         * the barcode, and empties the to-pay list.
         */
        override fun removeItemFromArrayList(barcode: String) {
            ShipInFolderAdapter.selectedItem = false
            ShipInFolderAdapter.relativeDuration = 0L
            // Setting showCheckboxes to false fires the observer above, which collapses the
            // select-all bar and hides the submit button.
            ukrpostViewModel.setShowCheckboxes(false)
            submitButton.setState(SubmitButton.STATE_DISABLED)
            ShipInFolderAdapter.toPayBarcodesList.clear()
            // Walk backwards so removing an entry does not shift the ones still to be checked
            for(i in notPaidShipmentsList.size - 1 downTo 0) {
                try {
                    if (barcode == notPaidShipmentsList[i]) {
                        notPaidShipmentsList.removeAt(i)
                    }
                }catch (e :Exception){
                    e.printStackTrace()
                }
            }
            // The label shows zero selected against the remaining unpaid count. For example, with
            // 4 unpaid barcodes, one removal leaves "0" and "3".
            chosenShipmentsNumber.setLabelTextString(
                activity.getString(
                    R.string.chosen_pay_item, "0", notPaidShipmentsList.size.toString()
                )
            )
            // Reassigning the adapter rebinds every row so that no checkbox stays visibly checked
            // after the to-pay list was cleared.
            rvData.adapter = listShip
        }
    }
