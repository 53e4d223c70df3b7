/*
 * Feeds a ListView from a cursor of order items, showing each row's product code, description and
 * quantity. The cursor is held by reference, so it has to stay open while the list is shown, and
 * getView moves its position on every call.
 */
package br.com.obvevik.forcavendas;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class OrdemServicoItemListaAdapter extends BaseAdapter {
    Context context = Funcoes.context;
    Cursor ordemItemLista;
    LayoutInflater inflater;

    public OrdemServicoItemListaAdapter(Context applicationContext, Cursor ordemItemLista) {
        this.ordemItemLista = ordemItemLista;
        inflater = LayoutInflater.from(applicationContext);
    }

    @Override
    public int getCount() {
        return ordemItemLista.getCount();
    }

    @Override
    public Object getItem(int i) {
        // getItem always returns null, so anyone handling a click has to read the data from the
        // cursor by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row view is inflated on every call; the recycled view that is passed in is not
        // reused.
        view = inflater.inflate(R.layout.ordemservicoitemlista, null);
        TextView txtProduto = (TextView) view.findViewById(R.id.txtProduto);
        TextView txtQuantidade = (TextView) view.findViewById(R.id.txtQuantidade);

        ordemItemLista.moveToPosition(i);

        txtProduto.setText(ordemItemLista.getString(ordemItemLista.getColumnIndex("CD_PRODUTO"))
                + " - " + ordemItemLista.getString(ordemItemLista.getColumnIndex("DS_PRODUTO")));

        // The quantity column is read as text, converted with StrToBigDecimal and formatted by
        // BigDecimalToStr with 3 as its second argument.
        txtQuantidade.setText("Qtd: " + Funcoes.BigDecimalToStr(Funcoes.StrToBigDecimal(ordemItemLista.getString(ordemItemLista.getColumnIndex("QT_PRODUTOS"))), 3));
        return view;
    }

}
