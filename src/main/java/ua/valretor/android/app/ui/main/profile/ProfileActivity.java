/*
 * Shows the signed-in user's profile in a popup-style screen and sends each field to its own
 * editing screen. implementCreateContent inflates the view binding once and wires the fixed
 * buttons. onResume runs on every return to the foreground. It first shows either the user id or
 * an enter-id prompt from Profile.getUserId, then hides the profile section and loads the full
 * Profile on a new background thread. The loaded data is applied on the UI thread. Each field
 * shows either its value with a change control or a placeholder label with an add button, and
 * every click listener captures that freshly loaded profile. onResume reads binding, so it relies
 * on implementCreateContent having set it first.
 */
package ua.valretor.android.app.ui.main.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import java.io.IOException;

import org.json.JSONException;

import throwables.HttpException;

import ua.valretor.android.app.R;
import ua.valretor.android.app.databinding.ActivityProfileBinding;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.model.ProfileType;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.main.profile.settings.SettingsActivity;

public class ProfileActivity extends PopupActivity {

    /**
     * Set in implementCreateContent and read both in onResume and inside the runnable that the
     * loader thread posts back to the UI thread.
     */
    private ActivityProfileBinding binding;

    @Override
    protected void implementCreateContent(Bundle savedInstanceState) {
        binding = ActivityProfileBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Hiding the keyboard before going back stops the soft keyboard from staying open over the
        // previous screen.
        binding.backButton.setOnClickListener(v -> {
            hideKeyboard();
            onBackPressed();
        });
        
        // The notifications entry is always hidden on this screen.
        binding.notificationsButton.setVisibility(View.GONE);

        // Editing screens started from here return through onResume, which reloads the profile, so
        // changes appear without extra refresh code.
        binding.enterUserIdButton.setOnClickListener(view -> {
            EnterUserIdActivity.start(this);
        });
        binding.settingsButton.setOnClickListener(view -> {
            SettingsActivity.start(this);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Taken on the UI thread before the loader starts, and later used inside the posted
        // runnable to inflate one row per address.
        LayoutInflater inflater = getLayoutInflater();

        // A null id shows the enter-id prompt. Otherwise the id is shown after the numero sign, so
        // id 123 reads "№123".
        String userId = Profile.getUserId(this);
        if (userId == null) {
            binding.enterUserIdLayout.setVisibility(View.VISIBLE);
            binding.postIdLayout.setVisibility(View.GONE);
        } else {
            binding.enterUserIdLayout.setVisibility(View.GONE);
            binding.postIdLayout.setVisibility(View.VISIBLE);
            binding.postIdTextView.setText("\u2116" + userId);
        }

        // INVISIBLE keeps the section's layout space while data loads. It becomes visible again
        // only at the end of the posted runnable.
        binding.profileInfoLayout.setVisibility(View.INVISIBLE);
        
        // A new thread is started on each resume because Profile.getProfile can throw IOException
        // and HttpException, so it is treated as blocking work that must stay off the UI thread.
        Thread th = new Thread() {
            public void run() {
                try {
                    Profile profile = Profile.getProfile(ProfileActivity.this);
                    // View changes must happen on the UI thread, so all binding updates are posted
                    // through runOnUiThread with the loaded profile captured.
                    runOnUiThread(() -> {
                        // The placeholder is shown when pib is null or when both surname and first
                        // name are empty. A surname alone is enough to show the joined "surname
                        // firstName patronymic" text.
                        if (profile.personalInfo.pib == null ||
                                (TextUtils.isEmpty(profile.personalInfo.pib.surname) &&
                                TextUtils.isEmpty(profile.personalInfo.pib.firstName))) {
                            binding.pibChangeLayout.setVisibility(View.GONE);
                            binding.pibTextView.setText(R.string.pib);
                            binding.pibAddButton.setVisibility(View.VISIBLE);
                        } else {
                            binding.pibChangeLayout.setVisibility(View.VISIBLE);
                            binding.pibTextView.setText(profile.personalInfo.pib.surname + " " +
                                profile.personalInfo.pib.firstName + " " +
                                profile.personalInfo.pib.patronymic);
                            binding.pibAddButton.setVisibility(View.GONE);
                        }
                        // The change and add buttons open the same editor. The profile type is
                        // INDIVIDUAL when companyInfo is null and PE otherwise.
                        binding.pibChangeButton.setOnClickListener(view -> {
                            EnterPibActivity.start(ProfileActivity.this, profile.personalInfo.pib,
                                    profile.companyInfo == null ? ProfileType.INDIVIDUAL :
                                            ProfileType.PE);
                        });
                        binding.pibAddButton.setOnClickListener(view -> {
                            EnterPibActivity.start(ProfileActivity.this, profile.personalInfo.pib,
                                    profile.companyInfo == null ? ProfileType.INDIVIDUAL :
                                            ProfileType.PE);
                        });

                        // Only null counts as missing here, so an empty phone string shows the
                        // change layout with blank text.
                        if (profile.personalInfo.phone == null) {
                            binding.phoneChangeLayout.setVisibility(View.GONE);
                            binding.phoneTextView.setText(R.string.phone);
                            binding.phoneAddButton.setVisibility(View.VISIBLE);
                        } else {
                            binding.phoneChangeLayout.setVisibility(View.VISIBLE);
                            binding.phoneTextView.setText(profile.personalInfo.phone);
                            binding.phoneAddButton.setVisibility(View.GONE);
                        }
                        binding.phoneChangeButton.setOnClickListener(view -> {
                            EnterPhoneActivity.start(ProfileActivity.this,
                                    profile.personalInfo.phone);
                        });
                        binding.phoneAddButton.setOnClickListener(view -> {
                            EnterPhoneActivity.start(ProfileActivity.this,
                                    profile.personalInfo.phone);
                        });

                        // Clearing first is required because onResume runs repeatedly. Without it,
                        // every resume would append another copy of the address rows.
                        binding.addressesContainer.removeAllViews();
                        // An empty list shows only the add layout, and a non-empty list shows only
                        // the change layout.
                        if (profile.addresses.size() == 0) {
                            binding.addressesChangeLayout.setVisibility(View.GONE);
                            binding.addressesAddLayout.setVisibility(View.VISIBLE);
                        } else {
                            binding.addressesChangeLayout.setVisibility(View.VISIBLE);
                            binding.addressesAddLayout.setVisibility(View.GONE);
                        }
                        // Passing null as the address opens the editor for a new entry. The change
                        // button opens the whole address list instead.
                        binding.addressesAddButton.setOnClickListener(view -> {
                            EnterAddressActivity.start(ProfileActivity.this, null, profile);
                        });
                        binding.addressesChangeButton.setOnClickListener(view -> {
                            AddressesActivity.start(ProfileActivity.this, profile);
                        });
                        // The second argument is true only for the last row. For three addresses,
                        // i = 2 gives 2 >= 2, while i = 0 and i = 1 give false.
                        for (int i = 0; i < profile.addresses.size(); i++) {
                            View addressView = new AddressItemViewCreator(profile.addresses.get(i),
                                    i >= profile.addresses.size() - 1)
                                    .createView(inflater, binding.addressesContainer);
                            binding.addressesContainer.addView(addressView);
                        }

                        // The three company blocks and the IPN block are shown only when
                        // companyInfo exists, the same condition that selects ProfileType.PE
                        // above.
                        if (profile.companyInfo != null) {
                            binding.companyUAContainer.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(profile.companyInfo.companyName)) {
                                binding.companyUAChangeLayout.setVisibility(View.GONE);
                                binding.companyUATextView.setText(R.string.companyNameUA);
                                binding.companyUAAddButton.setVisibility(View.VISIBLE);
                            } else {
                                binding.companyUAChangeLayout.setVisibility(View.VISIBLE);
                                binding.companyUATextView.setText(profile.companyInfo.companyName);
                                binding.companyUAAddButton.setVisibility(View.GONE);
                            }
                            binding.companyUAChangeButton.setOnClickListener(view -> {
                                startSingleValueEdit(profile.companyInfo.companyName,
                                        ValueType.COMPANY_NAME_UKR);
                            });
                            binding.companyUAAddButton.setOnClickListener(view -> {
                                startSingleValueEdit(profile.companyInfo.companyName,
                                        ValueType.COMPANY_NAME_UKR);
                            });
                        } else {
                            binding.companyUAContainer.setVisibility(View.GONE);
                        }

                        // Like the Ukrainian name block, but for latinName, and edited as
                        // COMPANY_NAME_ENG.
                        if (profile.companyInfo != null) {
                            binding.companyENContainer.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(profile.companyInfo.latinName)) {
                                binding.companyENChangeLayout.setVisibility(View.GONE);
                                binding.companyENTextView.setText(R.string.companyNameEN);
                                binding.companyENAddButton.setVisibility(View.VISIBLE);
                            } else {
                                binding.companyENChangeLayout.setVisibility(View.VISIBLE);
                                binding.companyENTextView.setText(profile.companyInfo.latinName);
                                binding.companyENAddButton.setVisibility(View.GONE);
                            }
                            binding.companyENChangeButton.setOnClickListener(view -> {
                                startSingleValueEdit(profile.companyInfo.latinName,
                                        ValueType.COMPANY_NAME_ENG);
                            });
                            binding.companyENAddButton.setOnClickListener(view -> {
                                startSingleValueEdit(profile.companyInfo.latinName,
                                        ValueType.COMPANY_NAME_ENG);
                            });
                        } else {
                            binding.companyENContainer.setVisibility(View.GONE);
                        }

                        // The bank account is treated as missing when null or empty, and it is
                        // edited as IBAN.
                        if (profile.companyInfo != null) {
                            binding.ibanContainer.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(profile.companyInfo.bankAccount)) {
                                binding.ibanChangeLayout.setVisibility(View.GONE);
                                binding.ibanTextView.setText(R.string.iban_rr);
                                binding.ibanAddButton.setVisibility(View.VISIBLE);
                            } else {
                                binding.ibanChangeLayout.setVisibility(View.VISIBLE);
                                binding.ibanTextView.setText(profile.companyInfo.bankAccount);
                                binding.ibanAddButton.setVisibility(View.GONE);
                            }
                            binding.ibanChangeButton.setOnClickListener(view -> {
                                startSingleValueEdit(profile.companyInfo.bankAccount,
                                        ValueType.IBAN);
                            });
                            binding.ibanAddButton.setOnClickListener(view -> {
                                startSingleValueEdit(profile.companyInfo.bankAccount,
                                        ValueType.IBAN);
                            });
                        } else {
                            binding.ibanContainer.setVisibility(View.GONE);
                        }

                        // tin takes priority over edrpouCode. With tin empty and edrpouCode
                        // "12345678", the code is shown, and the change button edits that code,
                        // still as ValueType.IPN.
                        if (profile.companyInfo != null) {
                            binding.ipnContainer.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(profile.companyInfo.tin) &&
                                    TextUtils.isEmpty(profile.companyInfo.edrpouCode)) {
                                binding.ipnChangeLayout.setVisibility(View.GONE);
                                binding.ipnTextView.setText(R.string.ipn);
                                binding.ipnAddButton.setVisibility(View.VISIBLE);
                            } else if (!TextUtils.isEmpty(profile.companyInfo.tin)) {
                                binding.ipnChangeLayout.setVisibility(View.VISIBLE);
                                binding.ipnTextView.setText(profile.companyInfo.tin);
                                binding.ipnAddButton.setVisibility(View.GONE);
                                binding.ipnChangeButton.setOnClickListener(view -> {
                                    startSingleValueEdit(profile.companyInfo.tin,
                                            ValueType.IPN);
                                });
                            } else if (!TextUtils.isEmpty(profile.companyInfo.edrpouCode)) {
                                binding.ipnChangeLayout.setVisibility(View.VISIBLE);
                                binding.ipnTextView.setText(profile.companyInfo.edrpouCode);
                                binding.ipnAddButton.setVisibility(View.GONE);
                                binding.ipnChangeButton.setOnClickListener(view -> {
                                    startSingleValueEdit(profile.companyInfo.edrpouCode,
                                            ValueType.IPN);
                                });
                            }
                            // The add button is visible only when both values are empty, and it
                            // always edits tin.
                            binding.ipnAddButton.setOnClickListener(view -> {
                                startSingleValueEdit(profile.companyInfo.tin,
                                        ValueType.IPN);
                            });
                        } else {
                            binding.ipnContainer.setVisibility(View.GONE);
                        }

                        // As with the phone, only null shows the placeholder and add button.
                        if (profile.email == null) {
                            binding.emailChangeLayout.setVisibility(View.GONE);
                            binding.emailTextView.setText(R.string.email);
                            binding.emailAddButton.setVisibility(View.VISIBLE);
                        } else {
                            binding.emailChangeLayout.setVisibility(View.VISIBLE);
                            binding.emailTextView.setText(profile.email);
                            binding.emailAddButton.setVisibility(View.GONE);
                        }
                        binding.emailChangeButton.setOnClickListener(view -> {
                            startSingleValueEdit(profile.email,
                                    ValueType.EMAIL);
                        });
                        binding.emailAddButton.setOnClickListener(view -> {
                            startSingleValueEdit(profile.email,
                                    ValueType.EMAIL);
                        });

                        // Revealed only after every field is filled, so a half-populated section
                        // is never shown.
                        binding.profileInfoLayout.setVisibility(View.VISIBLE);
                        binding.waitingLayout.setVisibility(View.GONE);
                    });
                } catch (HttpException e) {
                    handleExErrors(e);
                } catch (IOException e) {
                    handleExErrors(e);
                } catch (JSONException e) {
                    handleExErrors(e);
                }
            }
        };
        th.start();
    }

    /**
     * Builds an explicit intent for this activity from the caller's context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ProfileActivity.class);
        context.startActivity(intent);
    }

    private void startSingleValueEdit(String value, @ValueType int type) {
        EnterSingleValueActivity.Companion.start(this, value, type);
    }
}
