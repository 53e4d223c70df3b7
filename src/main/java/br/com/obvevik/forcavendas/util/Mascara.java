package br.com.obvevik.forcavendas.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Input masks: each '#' of a mask takes one typed digit, every other character is written as it
 * stands.
 */
public class Mascara {
    public static final String D_M_A = "##/##/####";

    /**
     * Keeps the field's digits laid out in the mask while the user types.
     */
    public static TextWatcher insert(final String mascara, final EditText campo) {
        return new TextWatcher() {
            private boolean atualizando;

            @Override
            public void afterTextChanged(Editable s) {
                if (atualizando) return;
                String digitos = s.toString().replaceAll("\\D", "");
                StringBuilder texto = new StringBuilder();
                int i = 0;
                for (char caractere : mascara.toCharArray()) {
                    if (i >= digitos.length()) break;
                    texto.append(caractere == '#' ? digitos.charAt(i++) : caractere);
                }
                atualizando = true;
                campo.setText(texto);
                campo.setSelection(texto.length());
                atualizando = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
    }
}
