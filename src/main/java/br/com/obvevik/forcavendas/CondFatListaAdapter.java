/*
 * Shows one list row for each cursor row, giving the DS_CONDFAT name and the PC_ACRESCIMO and
 * PC_DESCONTO percentages. The caller builds the cursor and keeps owning it; the adapter only
 * moves it to each row's position as that row is drawn.
 */
package br.com.obvevik.forcavendas;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class CondFatListaAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    Cursor cursorLista;

    public CondFatListaAdapter(Context applicationContext, Cursor _cursorLista) {
        context = Funcoes.context;
        this.cursorLista = _cursorLista;
        inflater = LayoutInflater.from(applicationContext);
    }

    @Override
    public int getCount() {
        // The row count comes straight from the cursor, so the list shows every row the query
        // returned, and nothing when it returned none.
        return cursorLista.getCount();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        try
        {
            //CONFIGURA A LISTA PARA EXIBIR OS CAMPOS
            view = inflater.inflate(R.layout.condfatlistaadapter, null);
            TextView txtNomeLista = (TextView) view.findViewById(R.id.txtNomeLista);
            TextView txtPcAcrescimo = (TextView) view.findViewById(R.id.txtPcAcrescimo);
            TextView txtPcDesconto = (TextView) view.findViewById(R.id.txtPcDesconto);

            // The cursor is moved here, so after drawing it sits on whichever row was drawn last.
            // Values are shown as stored: a PC_ACRESCIMO of 2.5 and a PC_DESCONTO of 3 appear as
            // "+2.5%" and "-3%".
            cursorLista.moveToPosition(i);
            txtNomeLista.setText(cursorLista.getString(cursorLista.getColumnIndex("DS_CONDFAT")));
            txtPcAcrescimo.setText("+" + cursorLista.getString(cursorLista.getColumnIndex("PC_ACRESCIMO")) + "%");
            txtPcDesconto.setText("-" + cursorLista.getString(cursorLista.getColumnIndex("PC_DESCONTO")) + "%");
        }
        catch (Exception ex)
        {
            // After a failure the message is shown and the view is still returned as it stands, so
            // the list still gets a row for this position.
            Funcoes.showMessage("CondFatLisAdp: " + ex.getMessage());
        }
        return view;
    }
}
