/*
 * Adapts a client cursor to a ListView: item i is cursor row i, and each row view shows the
 * display name, document number, client code, and city and district. getView moves the cursor it
 * was given, which is the same cursor the owning activity moves on taps, so the cursor's position
 * changes whenever the list draws. getItem returns null, so callers read row data from the cursor
 * itself.
 */
package br.com.obvevik.forcavendas;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ClientesListaAdapter extends BaseAdapter {

    Context context = Funcoes.context;

    Cursor cursorClientes;
    LayoutInflater inflater;

    public ClientesListaAdapter(Context applicationContext, Cursor cursorClientes) {
        this.cursorClientes = cursorClientes;
        inflater = LayoutInflater.from(applicationContext);
    }

    @Override
    public int getCount() {
        return cursorClientes.getCount();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id, so listeners get id equal to position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        try {

            // Each call inflates a new row view and does not use the view passed in for recycling.
            view = inflater.inflate(R.layout.clientelistaadapter, null);
            TextView txtNomeLista = (TextView) view.findViewById(R.id.txtNomeLista);
            TextView txtDocumentoLista = (TextView) view.findViewById(R.id.txtDocumentoLista);
            TextView txtCodigo = (TextView) view.findViewById(R.id.txtCodigo);
            TextView txtEndereco = (TextView) view.findViewById(R.id.txtEndereco);

            // This moves the shared cursor, so after scrolling it sits on the last drawn row. That
            // is why the activity moves it again on every tap.
            cursorClientes.moveToPosition(i);
            txtNomeLista.setText(cursorClientes.getString(cursorClientes.getColumnIndex("NM_FANTASIA")));

            // Fall back to the company name when there is no trade name
            if (cursorClientes.getString(cursorClientes.getColumnIndex("NM_FANTASIA")) == null ||
                    cursorClientes.getString(cursorClientes.getColumnIndex("NM_FANTASIA")).toLowerCase().equals("null") ||
                    cursorClientes.getString(cursorClientes.getColumnIndex("NM_FANTASIA")).equals("")){
                txtNomeLista.setText(cursorClientes.getString(cursorClientes.getColumnIndex("NM_CLIENTE")));
            }

            txtDocumentoLista.setText(cursorClientes.getString(cursorClientes.getColumnIndex("NR_CGCCPF")));
            txtCodigo.setText(cursorClientes.getString(cursorClientes.getColumnIndex("CD_CLIENTE")));
            // A null city or district is printed as "null" by string concatenation, for example
            // "Curitiba null".
            txtEndereco.setText(cursorClientes.getString(cursorClientes.getColumnIndex("NM_CIDADE")) + " " + cursorClientes.getString(cursorClientes.getColumnIndex("DS_BAIRRO")));

        } catch (Exception e){
            // On an error the message starts "CliLisAdp", and the partly filled view is still
            // returned.
            Funcoes.showMessage("CliLisAdp: " + e.getMessage());
        }

        return view;
    }
}
