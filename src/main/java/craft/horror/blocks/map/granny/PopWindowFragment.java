package craft.horror.blocks.map.granny;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Диалоговое окно с кнопками подтверждения и отмены
 */

public class PopWindowFragment extends DialogFragment {
    private String message;
    private String title;
    private String whois;
    /**
     * Default button labels. Only the five-argument initialise replaces them.
     */
    private int idOk = R.string.ok;
    private int idCancel = R.string.cancel;
    /**
     * Records the last button tapped. It stays false until a button is pressed.
     */
    private boolean result;

    /**
     * Listener. Свой для каждой Activity
     */
    public interface PopWindowDialogListener {
        /**
         * whois is the string given to initialise. It lets one activity tell its dialogs apart.
         */
        void onDialogPositiveClick(DialogFragment dialog, String whois);
        void onDialogNegativeClick(DialogFragment dialog, String whois);
    }

    // Usethis instance of the interface to deliver action events
    PopWindowFragment.PopWindowDialogListener mListener;

    void PopWindowFragment() {
        result = false;
    }


    /**
     * Инициализация окна.
     *
     * @param message Текст сообщения в окне
     * @param title   Заголовок окна
     */
    public void initialise(String message, String title) {
        // This form sets whois to "undefined", which no MapActivity callback branch matches, so
        // both buttons do nothing there.
        this.whois = "undefined";
        this.title = title;
        this.message = message;
    }

    /**
     * Инициализация окна.
     *
     * @param message Текст сообщения в окне
     * @param title   Заголовок окна
     * @param whois   Добавлена возможность идентификации объекта,
     *                вызвавшего окно (актуально в случае применения мульти-лисенера.
     */
    public void initialise(String message, String title, String whois) {

        this.whois = whois;
        this.title = title;
        this.message = message;
    }

    /**
     * Инициализация окна.
     *
     * @param message  Текст сообщения в окне
     * @param title    Заголовок окна
     * @param whois    Добавлена возможность идентификации объекта,
     *                 вызвавшего окно (актуально в случае применения мульти-лисенера.
     * @param recourseOk Возможность переопределить текст на кнопке ОК
     * @param recourseCancel Текст на кнопке отмена
     */
    public void initialise(String message, String title, String whois,
                           int recourseOk, int recourseCancel) {
        this.whois = whois;
        this.title = title;
        this.message = message;
        this.idOk = recourseOk;
        this.idCancel = recourseCancel;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Re-created after a rotation: the values of initialise come back from
            // onSaveInstanceState.
            message = savedInstanceState.getString("message");
            title = savedInstanceState.getString("title");
            whois = savedInstanceState.getString("whois");
            idOk = savedInstanceState.getInt("idOk");
            idCancel = savedInstanceState.getInt("idCancel");
        }
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        // Values from initialise are read here, so initialise must be called before show().
        builder.setMessage(message)
                .setTitle(title)
                .setPositiveButton(idOk, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The listener is told first, and the result is stored afterwards.
                        mListener.onDialogPositiveClick(PopWindowFragment.this, whois);
                        setResult(true);
                    }
                });
        builder.setNegativeButton(idCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mListener.onDialogNegativeClick(PopWindowFragment.this, whois);
                setResult(false);
            }
        });
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("message", message);
        outState.putString("title", title);
        outState.putString("whois", whois);
        outState.putInt("idOk", idOk);
        outState.putInt("idCancel", idCancel);
    }

    public void setResult(boolean b) {
        this.result = b;
    }

    public boolean getResult() {
        return result;
    }

    // Override the Fragment.onAttach() method to instantiate the PopWindowDialogListener
    @Override
    public void onAttach(Activity activity) {
        // The host activity receives both button callbacks. A host without the interface fails
        // when the dialog attaches, not when a button is pressed.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiatethe PopWindowDialogListener so we can send events to the host
            mListener = (PopWindowFragment.PopWindowDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement PopWindowDialogListener");
        }
    }
}
