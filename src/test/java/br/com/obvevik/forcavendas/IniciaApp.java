package br.com.obvevik.forcavendas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (mvn test -Dtest=IniciaApp): the launcher over the stubs/ data, the
 * company handed back, and the menu drawn into target/menu.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IniciaApp extends BaseApp {

    @Test
    public void mostraMenu() throws Exception {
        View tela = principal.getWindow().getDecorView();
        Bitmap imagem = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
        tela.draw(new Canvas(imagem));
        try (FileOutputStream arquivo = new FileOutputStream("target/menu.png")) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, arquivo);
        }
        System.out.println("Vendedor " + Vendedor.nome + ", empresa " + Empresa.nome + ": menu em target/menu.png");
    }
}
