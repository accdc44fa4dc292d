/*
 * Builds a non-cancelable AlertDialog inside a DialogFragment, choosing its title, message and
 * buttons from an integer type code that a constructor stores. The fields are set only by
 * constructors and read later in onCreateDialog, so each instance must be built with the values
 * its type needs: a URL for type 100, a callback for the retry and question types, a message for
 * type 0. Button handlers either dismiss, finish the host activity, or call back into an
 * IFNetworkHandle so the caller can repeat a network request.
 */
package com.lorritia.smartnotice.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.interfaces.IFNetworkHandle;

public class DialogActivity extends DialogFragment {
	/**
	 * Created on the first onCreateDialog call and kept; a later call on the same instance reuses
	 * it, so texts and buttons set earlier stay unless the chosen branch sets them again.
	 */
	private AlertDialog.Builder _builder;
	/**
	 * Picks the branch in onCreateDialog; a value that matches none of them, or 0 without a
	 * message, yields a dialog with only the icon and no title, text or buttons.
	 */
	private int _type;
	/**
	 * Only type 100 reads this, parsing it into the Uri that its positive button opens.
	 */
	private String _url;

	// リトライ用デリゲート
	private IFNetworkHandle _callback;
	// リトライ用ポジション
	private String _position;

	/**
	 * Read only by the type 0 branch, and only when it is not empty.
	 */
	private String _message;
		
	/**
	 * The framework needs this when it re-creates the fragment; the fields are not kept in
	 * arguments, so such an instance has type 0 and no message, and onCreate closes it.
	 */
	public DialogActivity() {
	}
	
	/**
	 * Enough for types 96 to 99, whose buttons only dismiss or finish the activity; types that
	 * call _callback or read _url need another constructor.
	 */
	public DialogActivity(int type) {
		_type = type;
	}
	
	// メッセージ表示用コンストラクタ
	public DialogActivity(String mess) {
		// _type stays 0, so this instance takes the message branch.
		_message = mess;
	}
	
	// リトライ再接続用コンストラクタ
	public DialogActivity(int type, IFNetworkHandle callback) {
		// For types 9997, 9998, 9999, 10000 and 10001, whose positive button calls back into
		// _callback.
		_type = type;
		_callback = callback;
	}

	// リトライ再接続用コンストラクタ
	public DialogActivity(int type, IFNetworkHandle callback, String position) {
		// Type 9996 passes _position back unchanged when the user retries.
		_type = type;
		_callback = callback;	
		_position = position;
	}
	
	public DialogActivity(int type, Activity activity) {
		_type = type;
	}

	public DialogActivity(int type, String url) {
		// Use with type 100, which opens this address from its positive button.
		_type = type;
		_url = url;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A re-created instance has lost its type, message and callback: it shows nothing.
		if (savedInstanceState != null) {
			// Dialog mode is switched off before dismiss so that no dialog is built from the empty
			// fields.
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// ビルダーを生成
		if(this._builder == null){
			// Bound to the host activity's context, so getActivity() must be non-null when the
			// dialog is built.
			this._builder = new AlertDialog.Builder(getActivity());
		}

		// ダイアログ設定
		this._builder
			.setIcon(R.drawable.app_icon)
			.setCancelable(false);
		
		// 登録処理
		if(_type == 96) {
			this._builder
			.setTitle(getString(R.string.app_name))
			.setMessage(getString(R.string.register_exit_msg))
			.setPositiveButton(getString(R.string.common_yes), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Yes leaves the host activity; No below only closes the dialog.
					getActivity().finish();
				}
			})
			.setNegativeButton(getString(R.string.common_no), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whitch) {
					dialog.dismiss();
				}
			});
		}
		else if(_type == 97) {
			this._builder
			.setTitle(getString(R.string.app_name))
			.setMessage(getString(R.string.network_fail_notice))
			.setPositiveButton(getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getActivity().finish();
				}
			});
		}
		else if(_type == 98) {
			this._builder
			.setTitle(getString(R.string.app_name))
			.setMessage(getResources().getString(R.string.server_fail_notice))
			.setPositiveButton(getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getActivity().finish();
				}
			});
		}
		// 終了確認
		else if(_type == 99) {
			this._builder
					.setTitle(getString(R.string.app_exit_msg))
					.setPositiveButton(getString(R.string.common_yes), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							getActivity().finish();
						}

					})
					.setNegativeButton(getString(R.string.common_no), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dismiss();
						}
					});
		}
		else if(_type == 100) {
			this._builder
			.setTitle(getString(R.string.app_name))
			.setMessage(getString(R.string.app_update_msg))
			.setPositiveButton(getString(R.string.common_yes), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Opens _url in whatever app handles ACTION_VIEW for it, then finishes this
					// activity.
					Intent intent = new Intent(Intent.ACTION_VIEW ) ;
					intent.setData(Uri.parse(_url)) ;
					startActivity(intent) ;
					getActivity().finish();
				}
			})
			.setNegativeButton(getString(R.string.common_no), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whitch) {
					// Declining the update also finishes the activity, so both buttons leave it.
					dismiss();
					getActivity().finish();
				}
			});
		}  
		// ポジション指定のリトライ
		else if(_type == 9996) {
			this._builder
			.setTitle(getString(R.string.app_name))
			.setMessage(R.string.network_retry_msg)
			.setPositiveButton(getString(R.string.common_retry), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Hands back the position stored at construction so the caller can retry that
					// exact request.
					_callback.networkConnect(_position);
				}
			})
			.setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whitch) {
					dismiss();
				}
			});
		}
		else if(_type == 9997) {
			this._builder
			.setTitle(getString(R.string.app_name))
			.setMessage(R.string.network_retry_msg)
			.setPositiveButton(getString(R.string.common_retry), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Retries with Global.LIST_TYPE_REFRESH.
					_callback.networkConnect(Global.LIST_TYPE_REFRESH);
				}
			})
			.setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whitch) {
					dismiss();
				}
			});
		}
		else if(_type == 9998) {
			this._builder
			.setTitle(getString(R.string.app_name))
			.setMessage(R.string.network_retry_msg)
			.setPositiveButton(getString(R.string.common_retry), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Retries with Global.LIST_TYPE_NEXT, so the caller can tell it apart from a
					// refresh.
					_callback.networkConnect(Global.LIST_TYPE_NEXT);
				}
			})
			.setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whitch) {
					dismiss();
				}
			});
		}
		else if(_type == 9999) {
			this._builder
			.setTitle(getString(R.string.app_name))
			.setMessage(R.string.network_retry_msg)
			.setPositiveButton(getString(R.string.common_retry), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					_callback.networkConnect();
				}
			})
			.setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whitch) {
					dismiss();
				}
			});
		}
		// メッセージ表示
		else if(_type == 0 && _message != null && !_message.equals("")) {
			// Reached only when the type is 0 and the message is neither null nor empty; for
			// example, an instance built with "Saved" shows that text with one confirm button that
			// dismisses.
			this._builder
			.setTitle(getString(R.string.app_name))
			.setMessage(_message)
			.setPositiveButton(getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismiss();
				}
			});
		}
		else if(_type == 10000) {
			this._builder
			.setTitle(getString(R.string.app_name))
			.setMessage(getString(R.string.common_question_auth_release))
			.setPositiveButton(getString(R.string.common_yes), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Yes starts the request with the no-argument networkConnect, the same call
					// that type 9999 retries with.
					_callback.networkConnect();
				}
			})
			.setNegativeButton(getString(R.string.common_no), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whitch) {
					dismiss();
				}
			});
		}
		else if(_type == 10001) {
			this._builder
			.setTitle(getString(R.string.app_name))
			.setMessage(R.string.network_retry_msg)
			.setPositiveButton(getString(R.string.common_retry), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					_callback.networkConnect();
				}
			})
			.setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whitch) {
					// Unlike the other retry types, cancel here finishes the host activity instead
					// of only closing the dialog.
					getActivity().finish();
				}
			});
		}

		// Outside touches are blocked on the built dialog as well, so together with
		// setCancelable(false) the user can close it only with its buttons.
		AlertDialog dialog = this._builder.create();
		// ダイアログ外クリックでのキャンセルを不可能にする
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}
}
