/*
 * Shows each row of the seller's company cursor as the company name and its NR_CGCCPF number.
 * EmpresaListaActivity owns the cursor and also moves it when a row is tapped, while getView moves
 * it during drawing. The cursor's position is therefore only meaningful right after a move.
 */
package br.com.obvevik.forcavendas;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class EmpresaListaAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    Cursor cursorEmpresas;

    public EmpresaListaAdapter(Context applicationContext, Cursor cursorEmpresas) {
        context = Funcoes.context;
        this.cursorEmpresas = cursorEmpresas;
        inflater = LayoutInflater.from(applicationContext);
    }

    @Override
    public int getCount() {
        return cursorEmpresas.getCount();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, which matches the position the activity's click
        // handler uses to move the cursor.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        try
        {
            //CONFIGURA A LISTA PARA EXIBIR OS CAMPOS
            view = inflater.inflate(R.layout.empresalistaadapter, null);
            TextView txtNome = (TextView) view.findViewById(R.id.txtNome);
            TextView txtCNPJ = (TextView) view.findViewById(R.id.txtCNPJ);

            // Row i maps to cursor row i one to one, so the order on screen is the query's order.
            cursorEmpresas.moveToPosition(i);
            txtNome.setText(cursorEmpresas.getString(cursorEmpresas.getColumnIndex("NM_EMPRESA")));
            txtCNPJ.setText(cursorEmpresas.getString(cursorEmpresas.getColumnIndex("NR_CGCCPF")));
        }
        catch (Exception ex)
        {
            // On failure the message is shown and the inflated view is still returned, keeping any
            // text already set.
            Funcoes.showMessage("EmpListAdp: " + ex.getMessage());
        }
        return view;
    }
}
