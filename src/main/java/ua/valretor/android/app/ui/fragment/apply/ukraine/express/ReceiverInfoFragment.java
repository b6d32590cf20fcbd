/*
 * A screen in the apply flow that collects the receiver's details for a shipment within Ukraine.
 * The constructor packs every value into the fragment arguments, and createContentView reads them
 * back. It then shows a two-item chooser that swaps a personal-info form or a company form into a
 * container. In edit mode it fills the form from the shipment JSON in editInfo. On submit, the
 * current controller's ClientInfo is handed, with all carried values, to ReceiverAddressFragment.
 * saveState and restoreFromState round-trip the form through the keys "personalInfo" and
 * "companyInfo".
 */
package ua.valretor.android.app.ui.fragment.apply.ukraine.express;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ValueChangedListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import throwables.InvalidValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.Address;
import ua.valretor.android.app.model.City;
import ua.valretor.android.app.model.ClientInfo;
import ua.valretor.android.app.model.PersonalInfo;
import ua.valretor.android.app.model.Pib;
import ua.valretor.android.app.model.ProfileType;
import ua.valretor.android.app.model.ReceiverUkraineCompanyPersonalInfo;
import ua.valretor.android.app.model.UkraineTariffType;
import ua.valretor.android.app.model.editShipment.ukraine.document.EditShipmentDocumentData;
import ua.valretor.android.app.model.editShipment.ukraine.parcel.Addresses;
import ua.valretor.android.app.model.editShipment.ukraine.parcel.EditShipmentParcelData;
import ua.valretor.android.app.ui.activity.apply.ApplyActivity;
import ua.valretor.android.app.ui.controller.ValueLayoutController;
import ua.valretor.android.app.ui.controller.apply.PersonalInfoController;
import ua.valretor.android.app.ui.controller.apply.ReceiverUkraineCompanyInfoController;
import ua.valretor.android.app.ui.fragment.apply.ApplyProgressFragment;
import ua.valretor.android.app.ui.view.ExpandableListView;
import ua.valretor.android.app.ui.view.SubmitButton;
import ua.valretor.android.app.ui.view.TextView;

public class ReceiverInfoFragment extends ApplyProgressFragment
{
	/**
	 * Argument keys: the constructor writes them and createContentView reads them, so each pair
	 * must stay identical. The tariff key "ARG_TARIFF_TYPE" is written as a literal in both places
	 * instead.
	 */
	private static final String ARG_IS_PARCEL_EDIT = "isParcelEdit";
	private static final String ARG_EDIT_INFO = "editInfo";
	private static final String ARG_PROFILE_TYPE = "profileType";
	private static final String ARG_WEIGHT = "weight";
	private static final String ARG_MAX_SIZE = "maxSize";
	private static final String ARG_HEIGHT = "height";
	private static final String ARG_WIDTH = "width";
	private static final String ARG_FROM = "from";
	private static final String ARG_SENDER_ID = "senderId";
	/**
	 * Index 0 installs the personal form and index 1 the company form. The listener and the edit
	 * and restore paths compare against these exact strings, so renaming one changes every path.
	 */
	private static final String[] RECEIVER_TYPES = { "Фізична особа", "Юридична особа/ФОП" };

	private boolean isParcelEdit;
	private String editInfo;
	private ProfileType profileType;
	private int weight;
	private int maxSize;
	private int height;
	private int width;
	private Address from;
	private String senderId;
	/**
	 * Filled only from arguments and passed on unchanged to the next fragment.
	 */
	private String toPostCode;
	private City toCity;
	private boolean takeWithCourier;
	private boolean sms;
	private boolean deliverWithCourier;
	private String tariffType;

	private ExpandableListView<String> receiverExpandableList;
	private FrameLayout container;
	/**
	 * The form currently in the container, replaced only through setLayoutController. Its getValue
	 * supplies the ClientInfo for submit and saveState.
	 */
	private ValueLayoutController<ClientInfo> layoutController;

	private static final String ARG_SMS = "ARG_SMS";
	private static final String ARG_TO_POST_CODE = "ARG_TO_POST_CODE";
	private static final String ARG_TO_CITY = "ARG_TO_CITY";
	private static final String ARG_DELIVERY_WITH_COURIER = "ARG_DELIVERY_WITH_COURIER";
	private static final String ARG_TAKE_WITH_COURIER = "ARG_TAKE_WITH_COURIER";
	/**
	 * One listener instance is kept so the same reference can be removed from an old controller
	 * when forms are swapped.
	 */
	private final ValueChangedListener<Boolean> errorStateChangedListener = (Boolean changed) -> onErrorStateChanged();

	private ApplyActivity activity;

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container)
	{
		// Every field is reread from the arguments rather than trusted from the constructor,
		// because Android recreates fragments with the no-arg constructor and keeps only the
		// arguments.
		Bundle args = getArguments();
		isParcelEdit = args.getBoolean(ARG_IS_PARCEL_EDIT);
		editInfo = args.getString(ARG_EDIT_INFO);
		profileType = ProfileType.fromId(args.getByte(ARG_PROFILE_TYPE));
		weight = args.getInt(ARG_WEIGHT);
		maxSize = args.getInt(ARG_MAX_SIZE);
		height = args.getInt(ARG_HEIGHT);
		width = args.getInt(ARG_WIDTH);
		from = new Address(args.getBundle(ARG_FROM));
		senderId = args.getString(ARG_SENDER_ID);
		toPostCode = args.getString(ARG_TO_POST_CODE);
		toCity = City.fromBundle(args.getBundle(ARG_TO_CITY));
		takeWithCourier = args.getBoolean(ARG_TAKE_WITH_COURIER);
		sms = args.getBoolean(ARG_SMS);
		deliverWithCourier = args.getBoolean(ARG_DELIVERY_WITH_COURIER);
		// The default is "", so when the key is absent none of the tariff checks below match and
		// no event is logged.
		tariffType = args.getString("ARG_TARIFF_TYPE", "");

		// activity and container must be set before any setLayoutController call, because it takes
		// the inflater from activity and inflates into container.
		activity = (ApplyActivity) getParentActivity();
		View ret = inflater.inflate(R.layout.fragment_apply_sender_personal_info, container, false);
		this.container = (FrameLayout) ret.findViewById(R.id.content_container);

		((TextView) ret.findViewById(R.id.title_role)).setText(R.string.receiver);
		receiverExpandableList = (ExpandableListView) ret.findViewById(R.id.sender_expandable_list);
		receiverExpandableList.setItems(RECEIVER_TYPES);
		// On each selection the form is rebuilt empty and ThisApp.logEvent gets a tag picked by
		// tariffType and the chosen type. An unknown tariff swaps the form but logs nothing.
		receiverExpandableList.addValueChangedListener((String newValue) ->
		{
			if (newValue.equals(RECEIVER_TYPES[0]))
			{
				// The same anonymous override appears in three places; keep them in step if the
				// rule for the personal form changes.
				setLayoutController(new PersonalInfoController()
				{
					@Override
					protected boolean toAllowOnlyLatinValues()
					{
						return false;
					}
				});
				if(UkraineTariffType.EXPRESS.apiName.equals(tariffType))
				{
					ThisApp.logEvent(activity, "Ов_укр_Ек_4_1");
				}
				else if(UkraineTariffType.STANDARD.apiName.equals(tariffType))
				{
					ThisApp.logEvent(activity, "Ов_укр_Ст_4_1");
				}
				else if(UkraineTariffType.DOCUMENT.apiName.equals(tariffType))
				{
					ThisApp.logEvent(activity, "Ов_укр_Док_4_1");
				}
			}
			else if (newValue.equals(RECEIVER_TYPES[1]))
			{
				setLayoutController(new ReceiverUkraineCompanyInfoController());
				if(UkraineTariffType.EXPRESS.apiName.equals(tariffType))
				{
					ThisApp.logEvent(activity, "Ов_укр_Ек_4_2");
				}
				else if(UkraineTariffType.STANDARD.apiName.equals(tariffType))
				{
					ThisApp.logEvent(activity, "Ов_укр_Ст_4_2");
				}
				else if(UkraineTariffType.DOCUMENT.apiName.equals(tariffType))
				{
					ThisApp.logEvent(activity, "Ов_укр_Док_4_2");
				}
			}
		});

		// A new shipment always starts on the personal form.
		if(!isParcelEdit)
		{
			setLayoutController(new PersonalInfoController()
			{
				@Override
				protected boolean toAllowOnlyLatinValues()
				{
					return false;
				}
			});
		}
		else
		{
			try
			{
				// recipient.type equal to "INDIVIDUAL" selects the personal form; any other value
				// selects the company form. A JSONException, from malformed JSON or a missing
				// recipient or type, is only printed.
				JSONObject jsonObject = new JSONObject(editInfo);
				String recipientType = jsonObject.getJSONObject("recipient").getString("type");
				if(recipientType.equals("INDIVIDUAL"))
				{
					receiverExpandableList.setValue(RECEIVER_TYPES[0]);
					setLayoutController(new PersonalInfoController()
					{
						@Override
						protected boolean toAllowOnlyLatinValues()
						{
							return false;
						}
					});
					// The controller is installed first because setValue goes to whichever
					// controller is current.
					layoutController.setValue(setIndividualReceiverInfoWhenEdit());
				}
				else
				{
					receiverExpandableList.setValue(RECEIVER_TYPES[1]);
					setLayoutController(new ReceiverUkraineCompanyInfoController());
					layoutController.setValue(setCompanyReceiverInfoWhenEdit());
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		// Runs on every content-view creation, independent of the chooser listener's logging.
		if(UkraineTariffType.EXPRESS.apiName != null && UkraineTariffType.EXPRESS.apiName.equals(tariffType))
		{
			ThisApp.logEvent(activity, "Ов_укр_Ек_4_1");
		}
		else if(UkraineTariffType.STANDARD.apiName.equals(tariffType))
		{
			ThisApp.logEvent(activity, "Ов_укр_Ст_4_1");
		}
		else if(UkraineTariffType.DOCUMENT.apiName.equals(tariffType))
		{
			ThisApp.logEvent(activity, "Ов_укр_Док_4_1");
		}

		return ret;
	}

	/**
	 * Needed for Android's fragment recreation; all state then comes from the arguments.
	 */
	public ReceiverInfoFragment()
	{}

	/**
	 * profileType is stored as its byte id and rebuilt with ProfileType.fromId. from and toCity
	 * are stored as nested bundles.
	 */
	public ReceiverInfoFragment(
			boolean isParcelEdit,
			String editInfo,
			ProfileType profileType,
			int weight,
			int maxSize,
			int height,
			int width,
			Address from,
			String senderId,
			String toPostCode,
			City toCity,
			boolean takeWithCourier,
			boolean deliverWithCourier,
			boolean sms,
			String tariffType
	)
	{
		Bundle args = new Bundle();
		args.putBoolean(ARG_IS_PARCEL_EDIT, isParcelEdit);
		args.putString(ARG_EDIT_INFO, editInfo);
		args.putByte(ARG_PROFILE_TYPE, profileType.toId());
		args.putInt(ARG_WEIGHT, weight);
		args.putInt(ARG_MAX_SIZE, maxSize);
		args.putInt(ARG_HEIGHT, height);
		args.putInt(ARG_WIDTH, width);
		args.putBundle(ARG_FROM, from.toBundle());
		args.putString(ARG_SENDER_ID, senderId);
		args.putString(ARG_TO_POST_CODE, toPostCode);
		args.putBundle(ARG_TO_CITY, City.toBundle(toCity));
		args.putBoolean(ARG_TAKE_WITH_COURIER, takeWithCourier);
		args.putBoolean(ARG_DELIVERY_WITH_COURIER, deliverWithCourier);
		args.putBoolean(ARG_SMS, sms);
		args.putString("ARG_TARIFF_TYPE", tariffType);
		this.tariffType = tariffType;

		setArguments(args);
	}

	@Override
	protected float getProgressFraction()
	{
		// Fixed share of the progress bar for this step of the flow.
		return 0.6111F;
	}

	@Override
	protected void implementSubmit()
	{
		try
		{
			// getValue throws InvalidValue when the form is incomplete or invalid. Navigation is
			// then skipped and the submit button is disabled.
			ClientInfo toValue = layoutController.getValue();
			activity.openFragment(
					new ReceiverAddressFragment(isParcelEdit, editInfo, profileType, weight, maxSize, height, width, from, senderId, toValue, toPostCode, toCity, takeWithCourier, deliverWithCourier, sms, tariffType),
					(byte) 1
			);
		}
		catch (InvalidValue e)
		{
			setSubmitButtonState(SubmitButton.STATE_DISABLED);
		}
	}

	/**
	 * Submit is enabled only while the current controller reports no error. This runs on every
	 * error-state change and right after each form swap.
	 */
	private void onErrorStateChanged()
	{
		setSubmitButtonState(layoutController.getErrorState() ? SubmitButton.STATE_DISABLED : SubmitButton.STATE_ENABLED);
	}

	/**
	 * Detaches the listener from the old controller so it stops driving the button. It then clears
	 * the container, inflates the new form, attaches the listener and syncs the button state at
	 * once.
	 */
	public void setLayoutController(ValueLayoutController<ClientInfo> controller)
	{
		LayoutInflater inflater = activity.getLayoutInflater();
		if(layoutController != null)
		{
			layoutController.removeErrorStateChangedListener(errorStateChangedListener);
		}
		layoutController = controller;
		container.removeAllViews();
		if(controller != null)
		{
			container.addView(layoutController.createView(inflater, container));
		}
		layoutController.addErrorStateChangedListener(errorStateChangedListener);
		onErrorStateChanged();
	}

	@Override
	public Bundle saveState()
	{
		// Each cast succeeds only for its own type, so at most one key is written. For example, a
		// company value fails the first cast and writes only "companyInfo". If the form is
		// invalid, the bundle is returned empty.
		Bundle bundle = new Bundle();
		try
		{
			ClientInfo value = layoutController.getValue();
			try
			{
				bundle.putBundle("personalInfo", ((PersonalInfo) value).toBundle());
			}
			catch (ClassCastException e)
			{ }

			try
			{
				bundle.putBundle("companyInfo",((ReceiverUkraineCompanyPersonalInfo) value).toBundle());
			}
			catch (ClassCastException e)
			{ }
		}
		catch (InvalidValue e)
		{} // О нет, ничего не сохранилось. Трагедия )))

		return bundle;
	}

	@Override
	public void restoreFromState(Bundle state)
	{
		// "personalInfo" is checked first. The chooser is set before the value is passed to the
		// current layoutController.
		if (state.containsKey("personalInfo"))
		{
			PersonalInfo info = new PersonalInfo(state.getBundle("personalInfo"));
			receiverExpandableList.setValue(RECEIVER_TYPES[0]);
			layoutController.setValue(info);
		}
		else if (state.containsKey("companyInfo"))
		{
			ReceiverUkraineCompanyPersonalInfo info = new ReceiverUkraineCompanyPersonalInfo(state.getBundle("companyInfo"));
			receiverExpandableList.setValue(RECEIVER_TYPES[1]);
			layoutController.setValue(info);
		}
	}

	/**
	 * editInfo is parsed with Gson as parcel data first, and on JsonSyntaxException again as
	 * document data; both branches build the same PersonalInfo. The postcode comes from the first
	 * recipient address whose id equals the recipient's addressId. For ids [a1, a2] and addressId
	 * a2, it is a2's postcode; with no match it stays "". A null Latin name becomes "".
	 */
	private ClientInfo setIndividualReceiverInfoWhenEdit()
	{
		ClientInfo receiverPersonal;
		String editParcelJson = editInfo;
		Gson gson = new Gson();
		try
		{
			EditShipmentParcelData editShipmentDataJson = gson.fromJson(editParcelJson, EditShipmentParcelData.class);
			String firstName = editShipmentDataJson.getRecipient().getFirstName();
			String middleName = editShipmentDataJson.getRecipient().getMiddleName();
			String lastName = editShipmentDataJson.getRecipient().getLastName();
			String latinName = editShipmentDataJson.getRecipient().getLatinName() == null ? "" : editShipmentDataJson.getRecipient().getLatinName();
			ArrayList<Addresses> recipientAddressesData = editShipmentDataJson.getRecipient().getAddresses();
			String postCode = "";
			for(int i = 0; i < recipientAddressesData.size(); i++)
			{
				if(recipientAddressesData.get(i).getAddressId().equals(editShipmentDataJson.getRecipient().getAddressId()))
				{
					postCode = recipientAddressesData.get(i).getAddress().getPostcode();
					break;
				}
			}
			Pib pib = new Pib(lastName, firstName, middleName);
			receiverPersonal = new PersonalInfo(
					pib,
					editShipmentDataJson.getRecipient().getPhoneNumber(),
					postCode, "", latinName);
		}
		catch (JsonSyntaxException jse)
		{
			EditShipmentDocumentData editDocumentateJson = gson.fromJson(editParcelJson, EditShipmentDocumentData.class);
			String firstName = editDocumentateJson.getRecipient().getFirstName();
			String middleName = editDocumentateJson.getRecipient().getMiddleName();
			String lastName = editDocumentateJson.getRecipient().getLastName();
			String latinName = editDocumentateJson.getRecipient().getLatinName() == null ? "" : editDocumentateJson.getRecipient().getLatinName();
			ArrayList<ua.valretor.android.app.model.editShipment.ukraine.document.Addresses> recipientAddressesDataDocument = editDocumentateJson.getRecipient().getAddresses();
			String postCodeDocument = "";
			for(int i = 0; i < recipientAddressesDataDocument.size(); i++)
			{
				if(recipientAddressesDataDocument.get(i).getAddressId().equals(editDocumentateJson.getRecipient().getAddressId()))
				{
					postCodeDocument = recipientAddressesDataDocument.get(i).getAddress().getPostcode();
					break;
				}
			}
			Pib pib = new Pib(lastName, firstName, middleName);
			receiverPersonal = new PersonalInfo(
					pib,
					editDocumentateJson.getRecipient().getPhoneNumber(),
					postCodeDocument, "", latinName);
		}
		return receiverPersonal;
	}

	/**
	 * Same parcel-then-document Gson fallback as the individual case. The contact person name is
	 * split on single spaces into last, first and middle name.
	 */
	private ReceiverUkraineCompanyPersonalInfo setCompanyReceiverInfoWhenEdit()
	{
		ReceiverUkraineCompanyPersonalInfo receiverCompanyPersonalInfo;
		String editParcelJson = editInfo;
		Gson gson = new Gson();
		try
		{
			EditShipmentParcelData editShipmentDataJson = gson.fromJson(editParcelJson, EditShipmentParcelData.class);

			String companyName = editShipmentDataJson.getRecipient().getName();
			String recipientPhoneNumber = editShipmentDataJson.getRecipient().getPhoneNumber();
			String recipientContactName = editShipmentDataJson.getRecipient().getContactPersonName();
			// "A B C" gives last A, first B, middle C. "A B" throws at FIO[2] after the first two
			// are assigned, so the middle name stays "". Words past the third are ignored.
			String[] FIO = recipientContactName.split(" ");

			String firstName = "";
			String lastName = "";
			String middleName = "";
			try
			{
				lastName = FIO[0];
				firstName = FIO[1];
				middleName = FIO[2];
			}
			catch (Exception e)
			{ }
			Pib pib = new Pib(lastName, firstName, middleName);
			receiverCompanyPersonalInfo = new ReceiverUkraineCompanyPersonalInfo(companyName, recipientPhoneNumber, pib);
		}
		catch (JsonSyntaxException jse)
		{
			EditShipmentDocumentData editDocumentateJson = gson.fromJson(editParcelJson, EditShipmentDocumentData.class);

			String companyName = editDocumentateJson.getRecipient().getName();
			String recipientPhoneNumber = editDocumentateJson.getRecipient().getPhoneNumber();
			String recipientContactName = editDocumentateJson.getRecipient().getContactPersonName();
			// Same three-part split as the parcel branch; a short name leaves the later parts ""
			// through the swallowed exception.
			String[] FIO = recipientContactName.split(" ");

			String firstName = "";
			String lastName = "";
			String middleName = "";
			try
			{
				lastName = FIO[0];
				firstName = FIO[1];
				middleName = FIO[2];
			}
			catch (Exception e)
			{ }
			Pib pib = new Pib(lastName, firstName, middleName);
			receiverCompanyPersonalInfo = new ReceiverUkraineCompanyPersonalInfo(companyName, recipientPhoneNumber, pib);
		}
		return receiverCompanyPersonalInfo;
	}
}
